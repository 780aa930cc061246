/*
 * Adapts the core service library to the game's plugin interface by forwarding calls to one shared
 * CoreApi obtained at construction. Synchronous calls return the library's value directly.
 * Asynchronous ones register a listener whose result is posted to the GL thread through
 * Volt3PluginWrapper and then passed to a native method in Volt3CoreWrapper, tagged with this
 * class's slash-separated name. The constructor must run before any forwarding method, since each
 * of them reads the static field it sets.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.nhn.volt.api.CoreApi;
import com.nhn.volt.api.impl.VoltCoreImpl;
import com.nhn.volt.listener.CertificationListener;
import com.nhn.volt.listener.MigrationListener;
import com.nhn.volt.listener.MoveCodeListener;

public class Volt3CoreInstance implements InterfaceVolt3Core {

	// ==============================================================
	// Constants
	// ==============================================================

	private static final String LOG_TAG = "Volt3CorePlugin";

	// ==============================================================
	// Fields
	// ==============================================================
	private static boolean bDebug = false;

	/**
	 * Static and overwritten by each constructor call, so all instances share the most recently
	 * obtained library handle.
	 */
	private static CoreApi pluginProcess;

	// ==============================================================
	// Constructors
	// ==============================================================

	public Volt3CoreInstance(Context context) {
		// If obtaining the instance throws, the error is logged and the field keeps whatever value
		// it held before, which is null on first construction.
		try {
			pluginProcess = VoltCoreImpl.getInstance(context);
		} catch (Exception e) {
			LogE("no core on this device", e);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected static void LogD(String msg) {
		// bDebug is static, so setDebugMode on any instance switches LogD output for all of them.
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Logs regardless of debug mode, both to the Android log and to standard error.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	@Override
	public void applicationMigrationCode(final String strMove, final int int_Type) {
		pluginProcess.migrateAccount(new MigrationListener() {
			@Override
			public void onMigrationComplete(final long result) {
				// The result reaches native code through runOnGLThread rather than from inside the
				// listener, as in the other asynchronous methods here.
				Volt3PluginWrapper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Volt3CoreWrapper.nativeOnMigrationResult("org/cocos2dx/plugin/Volt3CoreInstance",
								result);
					}
				});
			}
		}, strMove, int_Type);
	}

	@Override
	public void checkCurrentAppVersion() {
		pluginProcess.checkAppVersion();
	}

	@Override
	public int checkDeviceNetworkJni() {
		return pluginProcess.getNetworkType();
	}

	@Override
	public void clearVolt3All() {
		pluginProcess.resetAccount();
	}

	@Override
	public void copyTxtToChipborad(String eText) {
		pluginProcess.copyToClipboard(eText);
	}

	@Override
	public String currentVolt3RequestHeads() {
		// Returns a fixed string, as do the two version getters below, instead of asking the
		// library.
		return "0.0.1";
	}

	@Override
	public String getCertificationAuidHeader() {
		return pluginProcess.getAuid();
	}

	@Override
	public String getCertificationDeviceuidHeader() {
		return pluginProcess.getDeviceUid();
	}

	@Override
	public String getCertificationNonceHeader() {
		return pluginProcess.getEncodedNonce();
	}

	@Override
	public String getVolt3PluginVersion() {
		return "0.0.1";
	}

	@Override
	public String getVolt3Version() {
		return "0.0.1";
	}

	@Override
	public void launchAndroidBrawser(String URL) {
		pluginProcess.openUrl(URL);
	}

	@Override
	public void loadVolt3CoreGameEnv(String strUrl) {
		pluginProcess.reconfigure(strUrl);
	}

	@Override
	public void requestVolt3MoveCode(final int int_Type, String data) {
		pluginProcess.requestMoveCode(new MoveCodeListener() {
			@Override
			public void onMoveCodeComplete(final long result, final String strMove, final String strValityDate) {
				Volt3PluginWrapper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Volt3CoreWrapper.nativeOnMoveCodeResult("org/cocos2dx/plugin/Volt3CoreInstance",
								result, strMove, strValityDate, int_Type);
					}
				});
			}
		}, int_Type, data);
	}

	@Override
	public long responseHeadersJudgment(String nonce) {
		return pluginProcess.checkNonce(nonce);
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;

	}

	@Override
	public void startVolt3Core() {
		pluginProcess.connect(new CertificationListener() {

			@Override
			public void onCertificationComplete(final long result, String strMsg) {
				Volt3PluginWrapper.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Volt3CoreWrapper.nativeOnCertificationResult("org/cocos2dx/plugin/Volt3CoreInstance",
								result);
					}

				});
			}

		});
	}

	@Override
	public void submitInquiryInfo(String strInfo) {
		pluginProcess.requestInquiry(strInfo, new CertificationListener() {

			@Override
			public void onCertificationComplete(final long result, final String strInquiryNo) {
				Volt3PluginWrapper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Volt3CoreWrapper.nativeOnInquiryCompleteResult("org/cocos2dx/plugin/Volt3CoreInstance",
								result, strInquiryNo);
					}
				});

			}

		});
	}
}
