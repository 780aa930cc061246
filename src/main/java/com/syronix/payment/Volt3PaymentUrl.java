/*
 * Builds the two full endpoint URLs by putting the domain in front of each path from a
 * Volt3PaymentEnv. The constructor computes them once, update recomputes them from the env, and
 * the setters override them directly.
 */
package com.syronix.payment;

public class Volt3PaymentUrl {

	static final String TAG = "Volt3PaymentUrl";

	private String urlPaymentCode;

	private String urlPaymentResult;

	private final Volt3PaymentEnv serverEnv;

	public Volt3PaymentUrl(Volt3PaymentEnv env) {
		serverEnv = env;
		update();
	}

	public String createCoreExtraUrl(String residuePath) {
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}

	public String getUrlPaymentCode() {
		return this.urlPaymentCode;
	}

	public String getUrlPaymentResult() {
		return this.urlPaymentResult;
	}

	public void setUrlPaymentCode(String url) {
		this.urlPaymentCode = url;
	}

	public void setUrlPaymentResult(String url) {
		this.urlPaymentResult = url;
	}

	/**
	 * Plain concatenation with no separator: domain "d" and path "/p" give "d/p". With no domain
	 * both URLs keep their previous values, null right after construction, and a missing path key
	 * is appended as the text "null".
	 */
	public void update() {
		String domain = serverEnv
				.getConfigByKey("domain");
		if (domain != null) {
			urlPaymentCode = domain
					+ serverEnv
							.getConfigByKey("publish_code");
			urlPaymentResult = domain
					+ serverEnv
							.getConfigByKey("result_notification");
		}
	}
}
