/*
 * Adapts a push notification manager to the game's push plugin interface, and each instance owns
 * its own manager built from the given context. Local notifications are scheduled through one
 * library call that takes the message, repeat interval, start time in milliseconds and name.
 * Remote registration reports its status to native code on the GL thread. Initialisation has a
 * default path and a path driven by a custom environment string.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.nhn.volt.control.Volt3PushManager;
import com.nhn.volt.push.listener.OnRemoteListener;

public class Volt3PushInstance implements InterfaceVolt3Push {

	// ==============================================================
	// Fields
	// ==============================================================

	private Volt3PushManager pushPlugin;

	// ==============================================================
	// Constructors
	// ==============================================================

	public Volt3PushInstance(Context context) {
		pushPlugin = new Volt3PushManager(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void cancelAllLocalNotification() {
		pushPlugin.disableAllLocalPush();
	}

	@Override
	public void cancelLocalNotificationWithName(String pushName) {
		// Logs every cancellation under the tag "cocos", with no debug switch.
		Log.v("cocos", "cancelLocalNotificationWithName  : " + pushName);
		pushPlugin.disableLocalPush(pushName);
	}

	@Override
	public void disableRemoteNotification() {
		pushPlugin.disbaleRemotePush();
	}

	@Override
	public void enabelRemoteNotification() {
		pushPlugin.enableRemotePush(new OnRemoteListener() {

			@Override
			public void onRemotePushRegistComplete(final long ret, String registId) {
				// Only ret is forwarded; the registration id from the library is dropped.
				Volt3PluginWrapper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Volt3PushWrapper.nativeOnRemotePushResult("org/cocos2dx/plugin/Volt3PushInstance",
								ret);
					}
				});

			}
		});
	}

	@Override
	public void enableLocalPushDialog() {
		pushPlugin.enableLocalPushDialog();
	}

	@Override
	public String getVolt3PluginVersion() {
		return "1.0.0";
	}

	@Override
	public String getVolt3Version() {
		return "1.7.0";
	}

	@Override
	public void loadVolt3PushGameEnv(String env) {
		pushPlugin.initVolt3GCMPushEnvWithCustom(env);
	}

	@Override
	public void registerLocalNotificationAt(long timestamp, String pushName, String msg) {
		// Passes interval 0, unlike the repeating variant; the message comes first and the name
		// follows the timestamp.
		pushPlugin.enableLocalPush(msg, 0, timestamp, pushName, null);
	}

	@Override
	public void registerLocalNotificationNow(String pushName, String msg) {
		// Same as registerLocalNotificationAt, but uses the current time in milliseconds as the
		// timestamp.
		pushPlugin.enableLocalPush(msg, 0, System.currentTimeMillis(), pushName, null);
	}

	@Override
	public void registerLocalNotificationRepeat(long timestamp, int interval,
			String pushName, String msg) {
		pushPlugin.enableLocalPush(msg, interval, timestamp, pushName, null);
	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public void startInitVolt3Push() {
		pushPlugin.initVolt3GCMPushEnvDefault();
	}


}
