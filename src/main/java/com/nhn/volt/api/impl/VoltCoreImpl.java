/*
 * Lazily creates a single client that builds app info and endpoint settings, then passes almost
 * every CoreApi call to one CoreManager. getInstance must run first, and it refuses to create the
 * client when DeviceChecker.isRooted or hasCheatApps returns true. Results come back as prefixed
 * strings, as raw values, or through listeners handed to the manager. The held context serves the
 * clipboard, browser and network queries.
 */
package com.nhn.volt.api.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.nhn.volt.listener.CertificationListener;
import com.nhn.volt.listener.MigrationListener;
import com.nhn.volt.listener.MoveCodeListener;
import com.nhn.volt.core.CoreManager;
import com.nhn.http.StringOperator;
import com.nhn.plist.PlistException;
import com.nhn.security.DeviceChecker;
import com.nhn.volt.api.CoreApi;
import com.nhn.volt.api.config.AppInfo;
import com.nhn.volt.api.config.CoreConfig;
import com.nhn.volt.api.storage.ContextHolder;

import java.io.IOException;
import java.util.Map;

public final class VoltCoreImpl implements CoreApi {
	private static VoltCoreImpl instance;
	/**
	 * Package-private so that ClipboardCopier can read it; it holds whatever context the first
	 * getInstance call passed.
	 */
	Context context;
	CoreManager core;

	/**
	 * Runs once per process through getInstance. It builds AppInfo from the manifest metadata
	 * value, the package versionName and the Android release string, fills CoreConfig with the
	 * domain and the endpoint paths, then hands both to CoreManager.
	 */
	private VoltCoreImpl(Context context) {
		this.context = context;

		// アプリ情報とアンドロイドバージョンを取得する
		PackageInfo packageInfo = null;
		ApplicationInfo appInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch(PackageManager.NameNotFoundException e) {
			Log.e("VoltCore", "Cannnot find package");
		}

		AppInfo info = new AppInfo(appInfo.metaData.getString("com.nhn.volt3.#GameId"), packageInfo.versionName, Build.VERSION.RELEASE);
		CoreConfig config = new CoreConfig();
		ContextHolder holder = new ContextHolder(context);

		config.put("domain", "api.alpha.example");

		// CoreManager が Configurationから取り出す際の指定値
		config.put("create_new",       "/core/createuser.nhn");
		config.put("cetification", "/core/auth.nhn");
		config.put("move_publish",     "/core/publishcode.nhn");
		config.put("device_move",      "/core/migration.nhn");
		config.put("app_check",        "/core/appversioncheck.nhn");
		config.put("inquiry",        "/core/inquiry.nhn");
		Log.d("CoreConfigWrapper", "defaultを導入する");

		// AndroidのSDKバージョンが8未満の時は
		// HttpRequest時にKeepAliveを無効にする
		if (Build.VERSION.SDK_INT < 8) {
			// This is a JVM-wide system property set before CoreManager is built, so it applies to
			// HTTP connections the process opens afterwards.
			System.setProperty("http.keepAlive", "false");
		}
		core = new CoreManager(context, info, config);
	}

	/**
	 * 外部公開インスタンス取得
	 */
	public static final VoltCoreImpl getInstance(Context context) throws Exception {
		// The device checks run only on first creation. Later calls return the existing instance
		// and ignore their context argument.
		if (instance == null) {
			// 脱獄端末の場合は例外を投げる
			if (DeviceChecker.isRooted() || DeviceChecker.hasCheatApps(context)) {
				throw new Exception("この携帯脱獄しました");
			}

			instance = new VoltCoreImpl(context);
		}

		return instance;
	}

	@Override
	public final String getAuid() {
		Log.d("Volt3CoreImpl", this.core.getAuid());
		// An empty AUID yields an empty string; otherwise the value is prefixed, so "abc" becomes
		// "auid: abc". getAuidValue returns the value without the prefix.
		return (this.core.getAuid().length() == 0)? "":"auid: "+this.core.getAuid();
	}

	@Override
	public final void connect(CertificationListener auth) {
		// In the logged-out state a new account is created; otherwise the existing one is
		// certified. Both paths report to the same listener.
		if (core.isLoggedOut()) {
			core.createAccount(auth);
		} else {
			core.requestCertification(auth);
		}
	}

	@Override
	public final void migrateAccount(MigrationListener listener, String migrationCode, int inheritType) {
		core.migrateAccount(migrationCode, listener, inheritType);
	}

	@Override
	public void requestMoveCode(MoveCodeListener listener, int inheritType, String accessToken) {
		core.requestMoveCode(listener, inheritType, accessToken);
	}

	@Override
	public void reconfigure(String fileName) {
		try {
			core.reconfigure(fileName);
		} catch (PlistException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestInquiry(String message, CertificationListener listener) {
		core.requestInquiry(message, listener);
	}

	@Override
	public void sendWithParams(Map<String, String> params, final CertificationListener listener) {
		core.requestCustomCommand(params, listener);
	}

	@Override
	public final long checkNonce(String nonce) {
		Log.d("Volt3CoreImpl", "nonce check");
		// Stores the extracted nonce data through the manager, then returns the result code parsed
		// from the same input string.
		String nonceData = StringOperator.extractNonceData(nonce);
		core.saveNonce(nonceData);
		Log.d("Volt3CoreImpl", "result check:"+StringOperator.extractResult(nonce));
		return StringOperator.extractResult(nonce);
	}

	@Override
	public final String getEncodedNonce() {
		// Follows the same empty-or-prefixed pattern as getAuid, using the prefix
		// "encode-nonce-data: ".
		return (core.getEncodedNonce().length() == 0)? "":"encode-nonce-data: "+core.getEncodedNonce();
	}

	@Override
	public final String getDeviceUid() {
		// Always prefixed, even when the device UUID is empty.
		return "deviceuid: "+core.getDeviceUuid();
	}

	@Override
	public final void copyToClipboard(String str) {
		((Activity)context).runOnUiThread(new ClipboardCopier(this, str));
	}

	@Override
	public final void checkAppVersion() {
		// Passes no listener to the manager.
		core.checkAppVersion(null);
	}

	@Override
	public final void openUrl(String userAgreementURI) {
		// Uri.parse does not validate the string; the held context starts the view intent.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userAgreementURI)));
	}

	@Override
	public final String getAuidValue() {
		return core.getAuid();
	}

	@Override
	public final void resetAccount() {
		core.resetAccount();
	}

	@Override
	public final AppInfo getAppInfo() {
		return core.getConfig();
	}

	@Override
	public final int getNetworkType() {
		// 1: WIFI, 2: MOBILE, 0: 未接続またはその他
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			// Type names are compared case-insensitively. Any other connected type, such as
			// ETHERNET, falls through to 0.
			if (activeNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
				return 1;
			}
			if (activeNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				return 2;
			}
			return 0;
		}
		return 0;
	}
}
