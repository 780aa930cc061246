/*
 * Looks up a push's stored subject and mode by the alarm's name extra, deletes one-off entries,
 * and shows the subject either as an AlertDialog on the running Cocos2dxActivity or as a system
 * notification. The entries are the ones Volt3LocalPushManager writes; if the lookup throws
 * JSONException, nothing is shown.
 */
package com.nhn.volt.push.wrapper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.resources.ResourceIds;
import com.nhn.volt.push.util.Volt3PushUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a local push's alarm. While the game is in front and dialog mode is on, the message
 * shows as a dialog; otherwise as a notification that opens the game.
 */
public class Volt3LocalPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		Volt3PushUtil util = new Volt3PushUtil(context);
		JSONObject data;
		try {
			data = util.findObjectByKey(name);
		} catch (JSONException e) {
			// cancelled
			return;
		}
		// A one-off push is forgotten once it has fired.
		if (data.optInt("mode") == 0) {
			util.removeSomethingByKey(name);
		}
		String message = data.optString("message");
		// The app's label is the title of both the dialog and the notification.
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

		// The dialog needs all three conditions: the dialog setting, a foreground process, and a
		// live Cocos2dxActivity context to attach to. If any one fails, a notification is shown
		// instead.
		if (util.isPushDialogEnable() && isGameInFront(context) && Cocos2dxActivity.getContext() != null) {
			new AlertDialog.Builder(Cocos2dxActivity.getContext(), util.getPushDialogTheme())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ResourceIds.push_dialog_ok, null)
					.setNegativeButton(ResourceIds.push_dialog_cancel, null)
					.show();
		} else {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The notification id is the name's hashCode, so a later push with the same name
			// replaces the earlier notification instead of adding another; auto-cancel removes it
			// once it is tapped.
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(util.appNoticeIcon())
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
					.setAutoCancel(true)
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(name.hashCode(), notification);
		}
	}

	/**
	 * Reads the importance of this app's own process; only IMPORTANCE_FOREGROUND counts, so a
	 * visible but covered app gets the notification path.
	 */
	private static boolean isGameInFront(Context context) {
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		return state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
