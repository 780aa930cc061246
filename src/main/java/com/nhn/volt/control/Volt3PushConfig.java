/*
 * Resolves the push registration URL and keeps it under extraUrl in a request map that the push
 * manager later fills and sends. loadDefaultPushConfig uses built-in values and
 * loadCustomPushConfig reads a plist asset; whichever completes last wins, and before either runs
 * the map has no extraUrl.
 */
package com.nhn.volt.control;

import android.content.Context;

import com.nhn.volt.api.storage.DictionaryStore;
import com.nhn.plist.PlistException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Volt3PushConfig {
    private Map<String, String> requestInfo;
    private DictionaryStore settings;

    public Volt3PushConfig(Context context) {
        requestInfo = new HashMap<String, String>();
        settings = new DictionaryStore(context);
    }

    /**
     * オプション値ありの場合。
     *
     * @param path ファイルパス
     */
    public void loadCustomPushConfig(String path) throws PlistException, IOException {
        settings.loadAssets(path);
        Volt3PushEnv pushEnv = new Volt3PushEnv();
        //ドメイン設定
        pushEnv.setConfigKeyAndValue("domain", settings.getString("domain"));
        Map<String, Object> allElements = settings.getMap("push");
        if (allElements == null) {
            throw new PlistException("no push section in " + path);
        }
        // Entries under push are copied after the top-level domain, so a push entry named domain
        // replaces it; each value must be a String or the cast throws.
        for (Map.Entry<String, Object> element : allElements.entrySet()) {
            pushEnv.setConfigKeyAndValue(element.getKey(), (String) element.getValue());
        }
        // A key absent from both sources adds the text null to the URL.
        String fullPath = pushEnv.getConfigByKey("domain")
                + pushEnv.getConfigByKey("regist_device");
        requestInfo.put("extraUrl", fullPath);
    }

    /**
     * デフォルト値ありの場合。
     *
     */
    public void loadDefaultPushConfig() {
        Volt3PushEnv pushEnv = new Volt3PushEnv();
        if (pushEnv.executeDefault()) {
            String fullPath = pushEnv.getConfigByKey("domain")
                    + pushEnv.getConfigByKey("regist_device");
            requestInfo.put("extraUrl", fullPath);
        }
    }

    public Map<String, String> shareRequestInfo() {
        return this.requestInfo;
    }
}
