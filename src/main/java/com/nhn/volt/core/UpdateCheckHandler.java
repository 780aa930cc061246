/*
 * Reads the versiondata object from an app-check body and asks the app updater to show an update
 * dialog when its updateflag calls for one.
 */
package com.nhn.volt.core;

import android.app.Activity;

import com.nhn.volt.api.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckHandler implements ResultCallback {

    private CoreManager coreManager;
    private Activity activity;

    UpdateCheckHandler(CoreManager aCore, Activity aActivity) {
        this.coreManager = aCore;
        this.activity = aActivity;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        if (body != null) {
            try {
                JSONObject root = new JSONObject(body);
                // A missing versiondata throws JSONException, which is printed and ends the check
                // silently.
                JSONObject version = root.getJSONObject("versiondata");
                int flag = version.optInt("updateflag");
                // A flag of 0 or 1, or a missing flag, shows nothing; 2 shows the dialog with
                // false and 3 with true as its second argument.
                if (flag > 1) {
                    coreManager.appUpdater.showUpdateDialog(version.optString("storeurl"), (flag == 3));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
