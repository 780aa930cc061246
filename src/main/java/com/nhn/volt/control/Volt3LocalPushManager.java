package com.nhn.volt.control;

import android.app.Activity;
import android.content.Context;

import com.nhn.volt.push.util.Volt3PushUtil;
import com.nhn.volt.push.wrapper.Volt3LocalPushReceiver;
import com.nhn.volt.push.wrapper.Volt3LocalPushWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Schedules and cancels local pushes by name. The alarm carries only the name, so the message is
 * stored under the name for Volt3LocalPushReceiver.
 */
public class Volt3LocalPushManager {

    private static Context context;
    private static Map<String, Volt3LocalPushWrapper> scheduled = new HashMap<String, Volt3LocalPushWrapper>();

    /**
     * @param time epoch milliseconds for a one-off push (mode 0); for a repeating one, seconds since
     *             local midnight
     * @param mode Volt3PushModeCode, or 0 for once
     */
    public static void sendPushNotification(Activity activity, long time, int mode, String message, String name, String subject) {
        context = activity.getApplicationContext();
        try {
            JSONObject data = new JSONObject();
            data.put("message", subject);
            data.put("mode", mode);
            new Volt3PushUtil(context).storeJSONPreference(name, data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Volt3LocalPushWrapper push = new Volt3LocalPushWrapper(context, Volt3LocalPushReceiver.class, name);
        // The wrapper reads a one-off time as epoch seconds.
        push.schedule(mode == 0 ? time / 1000 : time, mode, name, message);
        scheduled.put(name, push);
    }

    public static void stopNotificationServiceById(String name) {
        Volt3LocalPushWrapper push = scheduled.remove(name);
        if (push != null) {
            push.cancel();
            new Volt3PushUtil(context).removeSomethingByKey(name);
        }
    }

    public static void stopNotificationsService() {
        for (String name : new ArrayList<String>(scheduled.keySet())) {
            stopNotificationServiceById(name);
        }
    }
}
