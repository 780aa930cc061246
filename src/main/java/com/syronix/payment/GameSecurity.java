/*
 * A single static check: it decodes the key, verifies the signature over the UTF-8 bytes of the
 * signed data, and reports every failure as false.
 */
package com.syronix.payment;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the game's Base64 X.509 public key (SHA1withRSA).
 */
public class GameSecurity {

	private static final String TAG = "GameSecurity";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// If any of the three arguments is null or empty, the method returns false before any
		// decoding.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed.", e);
			return false;
		}
	}
}
