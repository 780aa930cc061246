/*
 * Collects the path, URL query parameters and HTTP headers of one request in two maps that the put
 * helpers fill and callers read back by reference. The helpers other than putHeader skip a zero
 * int and a null string, except the oauth code, which is checked for emptiness instead, so an
 * absent value adds no key. Writes use HashMap put, so a repeated key keeps the last value.
 * clearAll empties both maps but keeps the path.
 */
package com.nhn.volt.core;

import java.util.HashMap;
import java.util.Map;

/**
 * リクエストに必要なパラメータ群を保持するためのクラス
 */
class RequestBuilder {
    /**
     * Sent in the URL query; getQueryParams returns this map itself, so callers see later puts and
     * their own changes reach the request.
     */
    private Map<String, String> queryParams = new HashMap<String, String>();
    /**
     * Header name to value, read back through getHeaderParams.
     */
    private Map<String, String> headerParams = new HashMap<String, String>();
    /**
     * Set by subclasses; clearAll does not reset it.
     */
    protected String path;

    public RequestBuilder() {
    }

    protected final void putOsInfo(int osType, String osVersion) {
        // An osType of 0 counts as unset; for example 2 is stored as the text "2".
        if (osType != 0) {
            headerParams.put("ostype", "" + osType);
        }
        if (osVersion != null) {
            headerParams.put("osversion", osVersion);
        }
    }

    protected final void putInheritInfo(int osType, String osVersion, int inheritType, String oauthCode) {
        if (osType != 0) {
            headerParams.put("ostype", "" + osType);
        }
        if (osVersion != null) {
            headerParams.put("osversion", osVersion);
        }
        if (inheritType != 0) {
            headerParams.put("inherittype", "" + inheritType);
        }
        // oauthCode must not be null, since isEmpty is called on it; an empty code adds no header.
        if (!oauthCode.isEmpty()) {
            headerParams.put("oauthcode", oauthCode);
        }
    }

    /**
     * These go to the query, not the headers as in putOsInfo, and appVersion is sent under the key
     * gameversion.
     */
    protected final void putGameInfo(String gameID,
                                     int osType,
                                     String osVersion,
                                     String appVersion) {
        if (gameID != null) {
            queryParams.put("gameid", gameID);
        }
        if (osType != 0) {
            queryParams.put("ostype", "" + osType);
        }
        if (osVersion != null) {
            queryParams.put("osversion", osVersion);
        }
        if (appVersion != null) {
            queryParams.put("gameversion", appVersion);
        }
    }

    /**
     * Unlike the helpers, stores the value as given, null included.
     */
    public void putHeader(String key, String value) {
        headerParams.put(key, value);
    }

    /**
     * Query keys; deviceuid is shared with putDevicePubkey, so the later call wins.
     */
    protected final void putAuthInfo(String auid,
                              String encodeNonceData,
                              String deviceUuid) {
        if (auid != null) {
            queryParams.put("auid", auid);
        }
        if (deviceUuid != null) {
            queryParams.put("deviceuid", deviceUuid);
        }
        if (encodeNonceData != null) {
            queryParams.put("encode-nonce-data", encodeNonceData);
        }
    }

    /**
     * The OS version is sent under osinfo here, not osversion.
     */
    protected final void putAppInfo(String version, String gameId, String osInfo, int osType) {
        if (version != null) {
            headerParams.put("appversion", version);
        }
        if (gameId != null) {
            headerParams.put("gameid", gameId);
        }
        if (osInfo != null) {
            headerParams.put("osinfo", osInfo);
        }
        if (osType != 0) {
            headerParams.put("ostype", "" + osType);
        }
    }

    /**
     * Header keys; deviceuid is shared with putMigrationInfo and putOauthMigInfo, and the nonce
     * goes out as encodenonce.
     */
    protected final void putAuthHeaders(String auid,
                                 String deviceUuid,
                                 String serverPublicKey,
                                 String nonce) {
        if (auid != null) {
            headerParams.put("auid", auid);
        }
        if (deviceUuid != null) {
            headerParams.put("deviceuid", deviceUuid);
        }
        if (serverPublicKey != null) {
            headerParams.put("spubkey", serverPublicKey);
        }
        if (nonce != null) {
            headerParams.put("encodenonce", nonce);
        }
    }

    protected final void putAuthInherit(int inheritType, String oauthCode) {
        if (inheritType != 0) {
            headerParams.put("inherittype", "" + inheritType);
        }
        // Same non-null rule as putInheritInfo.
        if (!oauthCode.isEmpty()) {
            headerParams.put("oauthcode", oauthCode);
        }
    }

    protected final void putText(String text) {
        if (text != null) {
            headerParams.put("text", text);
        }
    }

    protected final void putDevicePubkey(String pubkey, String deviceUuid) {
        if (deviceUuid != null) {
            queryParams.put("deviceuid", deviceUuid);
        }
        if (pubkey != null) {
            queryParams.put("device-pubkey", pubkey);
        }
    }

    protected final void putMigrationInfo(String migrationCode, String deviceUuid, String devicePublicKey) {
        if (migrationCode != null) {
            headerParams.put("migrationcode", migrationCode);
        }
        if (deviceUuid != null) {
            headerParams.put("deviceuid", deviceUuid);
        }
        if (devicePublicKey != null) {
            headerParams.put("devicepubkey", devicePublicKey);
        }
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    protected final void putOauthMigInfo(String oauthMigCode, String deviceUuid, String devicePublicKey) {
        if (oauthMigCode != null) {
            headerParams.put("oauthmigcode", oauthMigCode);
        }
        if (deviceUuid != null) {
            headerParams.put("deviceuid", deviceUuid);
        }
        if (devicePublicKey != null) {
            headerParams.put("devicepubkey", devicePublicKey);
        }
    }

    public void clearQueryParams() {
        queryParams.clear();
    }

    public void clearAll() {
        headerParams.clear();
        clearQueryParams();
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public String getPath() {
        return path;
    }
}
