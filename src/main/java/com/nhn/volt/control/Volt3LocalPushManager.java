/*
 * Keeps two preference stores in step with the alarms. Volt3PushUtil holds each push's subject and
 * mode under its name, and the NAMES file holds a flag for each scheduled name.
 * sendPushNotification writes both before it schedules, stopNotificationServiceById removes both
 * after it cancels, and stopNotificationsService cancels every name that the NAMES file lists.
 */
package com.nhn.volt.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.volt.push.util.Volt3PushUtil;
import com.nhn.volt.push.wrapper.Volt3LocalPushReceiver;
import com.nhn.volt.push.wrapper.Volt3LocalPushWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules and cancels local pushes by name. The alarm carries only the name, so the message is
 * stored under the name for Volt3LocalPushReceiver. Alarms outlive the app's process, so the names
 * of the scheduled pushes are kept in preferences for cancelling.
 */
public class Volt3LocalPushManager {

    /**
     * Preferences file whose keys are the names of scheduled pushes; only the keys are read, never
     * the boolean values.
     */
    private static final String NAMES = "Volt3LocalPushNames";

    /**
     * @param time epoch milliseconds for a one-off push (mode 0); for a repeating one, seconds since
     *             local midnight
     * @param mode Volt3PushModeCode, or 0 for once
     */
    public static void sendPushNotification(Activity activity, long time, int mode, String message, String name, String subject) {
        Context context = activity.getApplicationContext();
        try {
            JSONObject data = new JSONObject();
            // The receiver shows the stored "message" value, which is this method's subject
            // argument; the message argument goes only to the wrapper.
            data.put("message", subject);
            data.put("mode", mode);
            new Volt3PushUtil(context).storeJSONPreference(name, data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        names(context).edit().putBoolean(name, true).commit();
        // The wrapper reads a one-off time as epoch seconds.
        new Volt3LocalPushWrapper(context, Volt3LocalPushReceiver.class, name)
                .schedule(mode == 0 ? time / 1000 : time, mode, name, message);
    }

    public static void stopNotificationServiceById(String name) {
        Context context = Cocos2dxActivity.getContext().getApplicationContext();
        // Unknown names are ignored, so cancelling a name twice, or one that was never scheduled,
        // does nothing.
        if (names(context).contains(name)) {
            new Volt3LocalPushWrapper(context, Volt3LocalPushReceiver.class, name).cancel();
            new Volt3PushUtil(context).removeSomethingByKey(name);
            names(context).edit().remove(name).commit();
        }
    }

    public static void stopNotificationsService() {
        // Each name goes through stopNotificationServiceById, which also deletes the push's stored
        // message and mode.
        for (String name : names(Cocos2dxActivity.getContext()).getAll().keySet()) {
            stopNotificationServiceById(name);
        }
    }

    private static SharedPreferences names(Context context) {
        return context.getSharedPreferences(NAMES, Context.MODE_PRIVATE);
    }
}
