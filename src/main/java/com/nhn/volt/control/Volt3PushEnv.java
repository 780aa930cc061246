/*
 * Holds push settings as a string map keyed by names such as domain and regist_device;
 * executeDefault fills those two keys with built-in values, and Volt3PushConfig reads them back to
 * form the registration URL.
 */
package com.nhn.volt.control;

import com.nhn.http.Logger;

import java.util.HashMap;
import java.util.Map;

public class Volt3PushEnv {
    private static final String TAG = "PushEnv";
    private Map<String, String> pushConfig;

    public Volt3PushEnv() {
        this.pushConfig = new HashMap<String, String>();
    }

    public void createExtralUrl(String domain, String path) {
        this.pushConfig.put("extraUrl", domain + path);
    }

    private static final String DEFAULT_DOMAIN = "push-server.example";
    private static final String DEFAULT_PATH_REGISTPUSH = "/push/registtoken.nhn";

    /**
     * デフォルト実行<br>
     */
    public boolean executeDefault() {
        setConfigKeyAndValue("domain", DEFAULT_DOMAIN);
        setConfigKeyAndValue("regist_device", DEFAULT_PATH_REGISTPUSH);
        Logger.debug(TAG, "defaultを導入する");
        // Always true, so the check in loadDefaultPushConfig always passes.
        return true;
    }

    public String getConfigByKey(String key) {
        return pushConfig.get(key);
    }


    public void setConfigKeyAndValue(String key, String value) {
        pushConfig.put(key, value);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> sharePushConfig() {
        return this.pushConfig;
    }
}
