/*
 * Groups two enums: Volt3PaymentLink chooses the endpoint in shareRequestBodyByType, and
 * Volt3PaymentMode names three modes.
 */
package com.syronix.payment;

public class Volt3PaymentPublicConstants {

	public enum Volt3PaymentLink {
		CODE, RESULT;
	}

	public enum Volt3PaymentMode {
		DEV,
		ALPHA,
		RELEASE;
	}

}
