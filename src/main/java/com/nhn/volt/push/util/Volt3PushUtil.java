package com.nhn.volt.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Volt3PushUtil {

	/**
	 * Property registration id
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Property app version
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Preferences key for push wrapper.
	 */
	public static final String SERVER_REG_STATUS_SERVER = "serverRegistFlg";
	public static final String SERVER_REMOTE_STATUS_SERVER = "serverRemoteFlg";
	public static final String PUSH_LAUNCH_CLASS = "launchClass";
	public static final String PUSH_DIALOG_LAYOUT = "push_dialog";
	public  static final String PUSH_DIALOG_FLAG = "is_push_dialog";
	public  static final String PUSH_REMOTE_ENABLE = "is_push_remote_enabled";	
	

	/**
	 * Local preferences name
	 */
	private static final String LOCALTAG = "Volt3LocalPushUtil";
	/**
	 * Tag for this class
	 */
	private static final String TAG = "Volt3PushUtil";
	/**
	 * Application context
	 */
	private Context context;
	/**
	 * SharedPreferences
	 */
	private SharedPreferences localPrefs;
	private SharedPreferences prefs;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Volt3PushUtil(Context context) {
		this.context = context;
		// Both fields open the same file named by TAG, so keys written through prefs and
		// localPrefs share one namespace.
		prefs = getGCMPreferences(context);
		localPrefs = getGCMPreferences(context);
	}

	public int appNoticeIcon() {

		int iconId = 0;

		// Returns 0 when the package cannot be found.
		PackageManager mPackageManager = context.getPackageManager();
		try {
			ApplicationInfo mAppInfo = mPackageManager.getApplicationInfo(context.getPackageName(), 0);
			iconId = mAppInfo.icon;
		} catch (NameNotFoundException e) {
			iconId = 0;
		}
		return iconId;
	}

	public JSONObject findObjectByKey(String key) throws JSONException {
		// A missing key yields "", which makes the JSONObject constructor throw JSONException
		// instead of returning an empty object.
		return new JSONObject(localPrefs.getString(key, ""));
	}

	/**
	 * Returns the application version
	 * 
	 * @return The application version
	 */
	public int getAppVersion() {
		try {
			// Failing to look up our own package is treated as fatal and rethrown unchecked.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Preferences for push wrapper
	 * 
	 * @param context
	 * @return
	 */
	public SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(Volt3PushUtil.TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the sender id for gcm
	 * 
	 * @return sender id.
	 */
	public String getGCMSendId() {
		String gcmSendId = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			// Bundle.getString returns null when this meta-data entry is absent.
			gcmSendId = applicationInfo.metaData.getString("com.nhn.volt3.#Volt3SendId");

		} catch (NameNotFoundException e) {
			Log.e("VoltPush", "Cannnot find sendid");
			throw new RuntimeException("Could not get volt3 sendid: " + e);
		}

		return gcmSendId;
	}

	/**
	 * Local preferences
	 * 
	 * @param context
	 * @return
	 */
	public SharedPreferences getLocalPreferences(Context context) {
		return context.getSharedPreferences(Volt3PushUtil.LOCALTAG, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the Android manifest meta data for do you needs.
	 * 
	 * @param key
	 * @return the meta data
	 */
	public int getMetaIntFromApp(String key) {

		int tmp = 0;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is missing or is not an int, so 0 cannot be
			// told apart from "not set".
			tmp = applicationInfo.metaData.getInt(key);

		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get volt3 title: " + e);
		}
		return tmp;

	}

	/**
	 * Returns the Android manifest meta data for do you needs.
	 * 
	 * @param key
	 * @return the meta data
	 */
	public String getMetaStringFromApp(String key) {

		String tmp = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			tmp = applicationInfo.metaData.getString(key);

		} catch (NameNotFoundException e) {

			Log.e(TAG, "Cannnot find " + key);
			throw new RuntimeException("Could not get volt3 info: " + e);
		}
		return tmp;

	}

	public int getPushDialogTheme() {

		int fragementTheme = 0;
		ApplicationInfo appinfo;
		try {
			// Unlike getMetaIntFromApp, a lookup failure here is only logged, and the method
			// returns 0.
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			fragementTheme = appinfo.metaData.getInt("com.nhn.volt3.push.##Volt3PushDialogTheme");
		} catch (NameNotFoundException e) {
			Log.e("VoltPush", "Cannnot find fragment");
		}
		return fragementTheme;
	}

	/**
	 * Returns the registration ID
	 * 
	 * @return Registration id : empty if not found.
	 */
	public String getRegistrationId() {

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		// register id가 없으면(최초등록 실패)
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			this.storeRegistrationStatus(false);
			return "";
		}

		// Integer.MIN_VALUE never matches a real versionCode, so an id saved without a version is
		// treated as stale.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			this.storeRegistrationStatus(false);
			// Clearing the id also stamps the current version. The next call then takes the
			// empty-id branch rather than this one.
			this.storeRegistrationId("");
			return "";
		}
		return registrationId;
	}

	/**
	 * Returns remote push status flag
	 * 
	 * @return status true : remote push enabled
	 */
	public boolean getRemotePushStatus() {
		return prefs.getBoolean(SERVER_REMOTE_STATUS_SERVER, false);
	}

	/**
	 * Return server registration status
	 * 
	 * @return status : true return if server regist success
	 */
	public boolean getServerRegistStatus() {
		boolean status = false;
		if (prefs.getBoolean(SERVER_REG_STATUS_SERVER, false)) {
			Log.i(TAG, "Volt3 server have regist the machine.");
			status = true;
		} else {
			Log.i(TAG, "Volt3 server have not regist the machine.");
		}

		return status;
	}

	public boolean isPushDialogEnable() {
		return localPrefs.getBoolean(PUSH_DIALOG_FLAG, false);
	}

	public void removeSomethingByKey(String key) {
		Editor editor = localPrefs.edit();
		editor.remove(key);
		// commit() writes synchronously, so the removal is on disk before this returns.
		editor.commit();
	}

	public void storeJSONPreference(String key, JSONObject value) {
		Editor editor = localPrefs.edit();
		editor.putString(key, value.toString());
		editor.commit();
	}

	public void storePushDialogEnableFlag(boolean flag) {
		Editor editor = localPrefs.edit();
		editor.putBoolean(PUSH_DIALOG_FLAG, flag);
		editor.commit();
	}

	/**
	 * Store the gcm registration id
	 * 
	 * @param gcmRegId
	 */
	public void storeRegistrationId(String gcmRegId) {
		// The version stored here is what getRegistrationId compares against.
		int appVersion = getAppVersion();
		Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, gcmRegId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Store the server registration status for preference
	 * 
	 * @param status
	 *            server status
	 */
	public void storeRegistrationStatus(boolean status) {
		Editor editor = prefs.edit();
		editor.putBoolean(SERVER_REG_STATUS_SERVER, status);
		editor.commit();
	}

	/**
	 * store remote push status
	 * 
	 * @param flag
	 *            true : enabled false : disabled
	 */
	public void storeRemotePushStatus(boolean flag) {
		Editor editor = prefs.edit();
		editor.putBoolean(SERVER_REMOTE_STATUS_SERVER, flag);
		editor.commit();
	}
}
