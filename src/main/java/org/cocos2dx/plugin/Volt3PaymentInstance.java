/*
 * Adapts a payment library to the game's payment plugin interface, forwarding setup, environment
 * loading, debug mode and item purchases to one shared static Volt3Payment object. Purchase
 * results go straight from the library's listener to a native method, without the GL-thread hop
 * that the core and push plugins use.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nhn.plist.PlistException;
import com.syronix.payment.OnPaymentResultListener;
import com.syronix.payment.Volt3Payment;

import java.io.IOException;

public class Volt3PaymentInstance implements InterfaceVolt3Payment {

	// ==============================================================
	// Constants
	// ==============================================================

	private static final String LOG_TAG = "Volt3PaymentPlugin";

	// ==============================================================
	// Fields
	// ==============================================================
	private static boolean bDebug = false;

	private static Volt3Payment pluginProcess;

	// ==============================================================
	// Constructors
	// ==============================================================

	public Volt3PaymentInstance(Context context) {
		// The context must be an Activity; any other Context fails the cast with
		// ClassCastException.
		pluginProcess = new Volt3Payment((Activity) context);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}


	@Override
	public void initVolt3Payment(String key) {
		pluginProcess.initGooglePaymentSystem(key);
	}

	@Override
	public void loadVolt3PaymentGameEnv(String path) {

		// The path is logged even when debug mode is off, and plist or IO failures are only
		// printed, so the caller gets no error signal.
		try {
			Log.d(LOG_TAG, "path:" + path);
			pluginProcess.loadCustomPaymentEnv(path);
		} catch (PlistException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void purchaseItem(String itemId, int count) {
		pluginProcess.purchaseForItem(itemId, count, new OnPaymentResultListener() {

			@Override
			public void onPaymentComplete(int rst, String token) {
				Volt3PaymentWrapper.nativeOnPurchaseItemResult("org/cocos2dx/plugin/Volt3PaymentInstance", rst, token);
			}

		});
	}


	@Override
	public void setBuildEnviroment(int mode) {
		pluginProcess.setPaymentMode(mode);
	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
		// Sets the local LogD flag and the library's own debug mode together.
		pluginProcess.enableDebugMode(debug);

	}

}
