/*
 * BillingSecurity.parsePurchase indexes values() with the store's number, so reordering these
 * constants would change every parsed state.
 */
package com.ixrorio.kuronekopayment;

/**
 * The store's purchaseState, in code order: 0 purchased, 1 canceled, 2 refunded.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED,
}
