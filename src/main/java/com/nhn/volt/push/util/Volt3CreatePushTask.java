/*
 * Registers the device with GCM on a background thread, using the sender id from the app's
 * manifest metadata. It saves the returned registration id and reports success (1) or failure (0,
 * with the exception text) to the listener.
 */
package com.nhn.volt.push.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nhn.volt.push.listener.Volt3PushListener;

public class Volt3CreatePushTask extends AsyncTask<String, String, String> {

	/**
	 * Must be set before execute; processFinish is called from the worker thread in both outcomes.
	 */
	public Volt3PushListener delegate = null;
	
	private GoogleCloudMessaging gcm;

	private Volt3PushUtil util;

	private static final String TAG = "Volt3CreatePushTask";

	public Volt3CreatePushTask(GoogleCloudMessaging gcm, Volt3PushUtil util) {
		this.gcm = gcm;
		this.util = util;
	}

	@Override
	protected String doInBackground(String... params) {
		String msg = "";
		try {
			String gcmSender = util.getGCMSendId();
			Log.d(TAG, gcmSender);
			String regid = gcm.register(gcmSender);

			msg = "Device registered GCM, registration ID=" + regid;

			util.storeRegistrationId(regid);
			
			delegate.processFinish(1L, "");
		} catch (Exception e) {
			msg = "Error :" + e.getMessage();
			delegate.processFinish(0L, e.toString());
		}
		Log.d(TAG, msg);
		return msg;
	}

}
