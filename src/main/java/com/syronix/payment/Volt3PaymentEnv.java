/*
 * Holds the payment server settings as a string map under "domain", "publish_code" and
 * "result_notification". executeDefault fills them with built-in values, setConfigKeyAndValue sets
 * any key, and Volt3PaymentUrl reads them to build endpoint URLs.
 */
package com.syronix.payment;

import com.nhn.http.Logger;

import java.util.HashMap;
import java.util.Map;

public class Volt3PaymentEnv {

	private static final String TAG = "PaymentEnv";

	private Map<String, String> paymentConfig = new HashMap<String, String>();

	private static final String DEFAULT_DOMAIN = "payment-server.example";
	private static final String DEFAULT_PATH_PAYMENT = "/payment/publishpaymentcode.nhn";
	private static final String DEFAULT_PATH_PAYMENT_RESULT = "/payment/paymentResultNotication.nhn";

	/**
	 * Overwrites any existing values for the three keys and always returns true.
	 */
	public boolean executeDefault() {
		setConfigKeyAndValue("domain",
				DEFAULT_DOMAIN);
		setConfigKeyAndValue("publish_code",
				DEFAULT_PATH_PAYMENT);
		setConfigKeyAndValue("result_notification",
				DEFAULT_PATH_PAYMENT_RESULT);
		Logger.debug(TAG, "defaultを導入する");
		return true;
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getConfigByKey(String keyName) {
		return this.paymentConfig.get(keyName);
	}

	public void setConfigKeyAndValue(String key, String value) {
		this.paymentConfig.put(key, value);
	}

}
