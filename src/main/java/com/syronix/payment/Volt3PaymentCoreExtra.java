package com.syronix.payment;

import android.content.Context;
import android.support.v4.app.G;

import com.nhn.volt.api.a_2;
import com.nhn.volt.listener.a;
import com.nhn.http.i;
import com.syronix.payment.Volt3PaymentPublicConstants.Volt3PaymentLink;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends requests through coreHelper. A code-request reply comes back in onCertificationComplete
 * and goes to the listener from the last requestForPaymentCode.
 */
public class Volt3PaymentCoreExtra implements a {

	static final String TAG = "Volt3PaymentCoreExtra";
	private a_2 coreHelper;
	private Volt3PaymentExtraConfig envConfig;
	private OnPaymentCodeRequsetListener codeListener;

	public Volt3PaymentCoreExtra(Context ctx) {
		this.coreHelper = G.a(ctx);
		envConfig = new Volt3PaymentExtraConfig(ctx);
	}

	public void loadCutomPaymentConfig(String xmlFileName) {
		envConfig.loadCutomPaymentConfig(xmlFileName);
	}

	public ArrayList<CatalogEntry> loadDefaultPaymentLists() {
		return envConfig.sharePaymentItems();
	}

	/**
	 * The payment code stays "" unless the message parses as JSON with result 1. Parse errors are
	 * logged and also give "". certificationCode is passed on unchanged.
	 */
	@Override
	public void onCertificationComplete(long certificationCode,
			String certificationMsg) {
		// onCertificationCompleteが終わったら(認証サーバの処理完了)、payment_code を取得できた場合、購入処理を行う

		String paymentCode = "";

		if (certificationMsg != null) {
			try {
				JSONObject jsonData = new JSONObject(certificationMsg);
				int state = jsonData.optInt("result");
				if (state == 1) {
					i.b("Volt3PaymentCoreExtra",
							"paymentCode:" + jsonData.optString("paymentcode"));
					paymentCode = jsonData.optString("paymentcode");
				}

			} catch (Exception e) {
				i.a("Volt3PaymentCoreExtra",
						"onRequestedMove() : Exception = " + e.toString(), e);
			}
		}
		i.b("Volt3PaymentCoreExtra", paymentCode);
		if (codeListener != null) {
			codeListener.onPaymentCodeComplete(certificationCode, paymentCode);
		} else {
			i.b("Volt3PaymentCoreExtra", "認証成功だが、そとに投げていない");
		}
	}

	public void requestForPaymentCode(final String productId,
			final OnPaymentCodeRequsetListener listener) {
		// This is the one map shared by every request, so keys such as paymentcode from a RESULT
		// request stay in later CODE requests.
		Map<String, String> body = envConfig
				.shareRequestBodyByType(Volt3PaymentLink.CODE);
		body.put("productid", productId);
		// Stored before sending so the reply finds the listener.
		codeListener = listener;
		coreHelper.a(body, this);
	}

	public void requestForPaymentResult(final String productId,
			final String paymentCode) {
		Map<String, String> body = envConfig
				.shareRequestBodyByType(Volt3PaymentLink.RESULT);
		body.put("productid", productId);
		body.put("paymentcode", paymentCode);
		// The reply is ignored, so nothing confirms the notification arrived.
		coreHelper.a(body, new a() {
			@Override
			public void onCertificationComplete(long rCode, String rMsg) {
				// 結果通知の応答は処理しない
			}
		});
	}

	public String shareCoreGameId() {
		return this.coreHelper.g().c();
	}

	public String shareCoreGameVersion() {
		return this.coreHelper.g().d();
	}

	public String shareVolt3Id() {
		return this.coreHelper.e();
	}
}
