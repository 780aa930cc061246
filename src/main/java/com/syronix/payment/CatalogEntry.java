/*
 * Immutable pair of an item identifier and a display name; both public fields are set only by the
 * constructor.
 */
package com.syronix.payment;

/**
 * One item of the payment catalogue.
 */
public class CatalogEntry {

	public final String itemId;

	public final String itemName;

	public CatalogEntry(String itemId, String itemName) {
		this.itemId = itemId;
		this.itemName = itemName;
	}
}
