/*
 * Declares the one callback through which a payment-code request reports its result.
 */
package com.syronix.payment;

/**
 * Receives the payment server's answer to a payment-code request: the result code and the payment
 * code, empty unless the server issued one.
 */
public interface OnPaymentCodeRequsetListener {
	void onPaymentCodeComplete(long certificationCode, String certificationMsg);
}
