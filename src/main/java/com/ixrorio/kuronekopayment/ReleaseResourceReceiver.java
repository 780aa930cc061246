/*
 * Ends the hosting purchase activity when a release-resource broadcast carries this app's package
 * name. The name arrives in an extra and is decoded with ByteEncoder when possible. On a match,
 * the activity is finished and a RuntimeException is thrown.
 */
package com.ixrorio.kuronekopayment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrorio.kuronekopayment.codec.ByteEncoder;

final class ReleaseResourceReceiver extends BroadcastReceiver {

	private KuronekoPaymentActivity activity;

	ReleaseResourceReceiver(KuronekoPaymentActivity payActivity) {
		this.activity = payActivity;
	}

	// 결제 진행 중에 자기 패키지의 리소스 해제 요청을 받으면 Activity를 종료한다.
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.ixrorio.kuronekopayment.release.resource".equals(action)) {
			String releaseSource = intent.getStringExtra("com.ixrorio.kuronekopayment.key.release.resource");
			String decodeSource = releaseSource;
			try {
				// If decoding throws, the raw extra is kept for the comparison below.
				decodeSource = new String(ByteEncoder.decode(releaseSource));
			} catch (Exception e) {
			}

			// equals is called on the package name, so a null decodeSource simply does not match.
			if (this.activity.getApplicationContext().getPackageName().equals(decodeSource)) {
				DebugLog.logError("KuronekoPaymentActivity", "KuronekoPayment.releaseResource() is called by game client while In-App Billing is working on. Check your source code please.");
				try {
					// Ends any sub-activity started with request code 708010807. Errors are
					// ignored so that finish() still runs.
					this.activity.finishActivity(708010807);
				} catch (Exception e) {
				}
				this.activity.finish();
				System.gc();
				// Thrown from onReceive on the main thread and uncaught, so it ends the app
				// process after the activity has been finished.
				throw new RuntimeException("KuronekoPayment.releaseResource() is called while In-App Billing is working on. Check your source code please.");
			}
		}

	}

}
