/*
 * Wraps the core helper for the two server calls around a purchase. requestForPaymentCode posts a
 * code request, and its reply reaches onCertificationComplete, which pulls out the payment code
 * and forwards it to the listener given with that request. requestForPaymentResult posts the
 * outcome and ignores the reply. Request bodies and URLs come from the Volt3PaymentExtraConfig
 * built in the constructor, and the share methods read game id, version and member id from the
 * helper.
 */
package com.syronix.payment;

import android.content.Context;

import com.nhn.volt.api.CoreApi;
import com.nhn.volt.api.impl.VoltCoreImpl;
import com.nhn.volt.listener.CertificationListener;
import com.nhn.http.Logger;
import com.nhn.plist.PlistException;
import com.syronix.payment.Volt3PaymentPublicConstants.Volt3PaymentLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class Volt3PaymentCoreExtra implements CertificationListener {

	static final String TAG = "Volt3PaymentCoreExtra";
	private CoreApi coreHelper;
	private Volt3PaymentExtraConfig envConfig;
	private OnPaymentCodeRequsetListener codeListener;

	/**
	 * If getting the helper throws, the error is only logged and coreHelper stays null, so every
	 * later method that uses it throws NullPointerException.
	 */
	public Volt3PaymentCoreExtra(Context ctx) {
		try {
			this.coreHelper = VoltCoreImpl.getInstance(ctx);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "no core on this device", e);
		}
		envConfig = new Volt3PaymentExtraConfig(ctx);
	}

	public void loadCutomPaymentConfig(String fileName) throws PlistException, IOException {
		envConfig.loadCutomPaymentConfig(fileName);
	}

	public ArrayList<CatalogEntry> loadDefaultPaymentLists() {
		return envConfig.sharePaymentItems();
	}

	/**
	 * The code stays "" unless the reply parses as JSON with result 1. optInt gives 0 for a
	 * missing key, so a reply without "result" also yields "", which Volt3Payment treats as a
	 * failure.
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
					Logger.debug("Volt3PaymentCoreExtra",
							"paymentCode:" + jsonData.optString("paymentcode"));
					paymentCode = jsonData.optString("paymentcode");
				}

			} catch (Exception e) {
				Logger.errorWithThrowable("Volt3PaymentCoreExtra",
						"onRequestedMove() : Exception = " + e.toString(), e);
			}
		}
		Logger.debug("Volt3PaymentCoreExtra", paymentCode);
		// The listener is called even with an empty code so that the caller can report the
		// failure.
		if (codeListener != null) {
			codeListener.onPaymentCodeComplete(certificationCode, paymentCode);
		} else {
			Logger.debug("Volt3PaymentCoreExtra", "認証成功だが、そとに投げていない");
		}
	}

	public void requestForPaymentCode(final String productId,
			final OnPaymentCodeRequsetListener listener) {
		// The body is the config's single shared map, so keys from earlier requests stay in it,
		// such as paymentcode from a result request.
		Map<String, String> body = envConfig
				.shareRequestBodyByType(Volt3PaymentLink.CODE);
		body.put("productid", productId);
		// Stored before sending so that the reply finds the current listener.
		codeListener = listener;
		coreHelper.sendWithParams(body, this);
	}

	public void requestForPaymentResult(final String productId,
			final String paymentCode) {
		Map<String, String> body = envConfig
				.shareRequestBodyByType(Volt3PaymentLink.RESULT);
		body.put("productid", productId);
		body.put("paymentcode", paymentCode);
		coreHelper.sendWithParams(body, new CertificationListener() {
			@Override
			public void onCertificationComplete(long rCode, String rMsg) {
				// 結果通知の応答は処理しない
			}
		});
	}

	public String shareCoreGameId() {
		return this.coreHelper.getAppInfo().getGameId();
	}

	public String shareCoreGameVersion() {
		return this.coreHelper.getAppInfo().getAppVersion();
	}

	public String shareVolt3Id() {
		return this.coreHelper.getAuidValue();
	}
}
