/*
 * Declares the one callback through which a finished purchase is reported.
 */
package com.syronix.payment;

/**
 * Receives the end of a purchase: 1 for a valid purchase, 0 otherwise, with its details.
 */
public interface OnPaymentResultListener {
	void onPaymentComplete(int rst, String token);
}
