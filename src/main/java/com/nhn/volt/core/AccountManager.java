/*
 * Connects the account store to launch requests. parseInitResponse saves the server key, user id
 * and nonce from a server reply, and launch fills a LaunchCommandRequest from the store according
 * to its type and then posts it. Auth values are attached only once a non-empty server public key
 * is stored, which only authdata in a reply provides, so requests launched before that go out
 * without auth query params. The remaining getters and setters pass straight through to the
 * AccountID wrapper.
 */
package com.nhn.volt.core;

import com.nhn.volt.account.AccountID;
import com.nhn.volt.account.VoltPreferences;
import com.nhn.http.AsyncHttpClient;
import com.nhn.http.Logger;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Copies stored credentials into outgoing requests and saves credentials taken from responses.
 */
public final class AccountManager {
    /**
     * Package-private wrapper around the VoltPreferences passed to the constructor; every read and
     * write in this class goes through it.
     */
    AccountID store;

    /**
     * @param aStore データストア
     */
    public AccountManager(VoltPreferences aStore) {
        this.store = new AccountID(aStore);
    }


    /**
     * @param body レスポンスの内容
     * @return codeを取り出して返します。
     */

    public final long parseInitResponse(String body) {
        // Returns 0 for a null or unparseable body; parse errors are logged, not thrown.
        long code = 0;
        try {
            if (body != null) {
                JSONObject json = new JSONObject(body);
                // optLong gives 0 when "result" is missing or not numeric, so such a reply returns
                // 0, the same as a null body.
                code = json.optLong("result");
                // Stored values change only when authdata is present; missing keys are saved as
                // empty strings, the optString default.
                JSONObject authdata = json.optJSONObject("authdata");
                if (authdata != null) {
                    String userId = authdata.optString("auid");
                    String pubKey = authdata.optString("serverpublickey");
                    String nonce = authdata.optString("nonce");
                    // Anything thrown here is caught below, after any earlier set call has already
                    // taken effect.
                    this.store.setServerPublicKey(pubKey);
                    this.store.setUserId(userId);
                    this.store.saveNonce(nonce);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Volt3AccountManager", "initialize() : Exception = " + e.toString(), e);
        }
        return code;
    }

    public final String getUserId() {
        return store.getUserId();
    }

    public final String getDeviceUuid() {
        return store.getDeviceUuid();
    }

    /**
     * @param migrationCode 端末移行に使うコード
     */
    public final void setMigrationCode(String migrationCode) {
        store.setMigrationCode(migrationCode);
    }

    /**
     * @return 暗号化したnonce
     */
    public final String getUserNonce() {
        return store.getUserNonce();
    }

   
    /**
     * Declares IOException for the caller to handle, whereas parseInitResponse catches and logs
     * whatever its save throws.
     */
    public final void saveNonce(String nonce) throws IOException {
        store.saveNonce(nonce);
    }

    /**
     * @return 初期化済?真偽値で返す
     */
    public final boolean isLoggedOut() {
        // Only a null key counts as logged out; an empty string does not.
        return store.getServerPublicKey() == null;
    }

    /**
     * 該当Profileを削除し初期化する
     */
    public final void reset() {
        store.clear();
    }

    /**
     * @param request リクエスト
     * @param handler コールバック
     */
    public final void launch(LaunchCommandRequest request, ResultCallback handler) {
        // Auth query params are added only when a non-empty server key is stored, and never for
        // user inquiry, which sends them as headers.
        if (store.getServerPublicKey() != null && !"".equals(store.getServerPublicKey())) {
            // Values are read from the store at this moment, so each request carries whatever the
            // previous response saved; app check removes them again in the switch.
            if (request.getRequestType() != LaunchCommandRequest.REQUEST_TYPE_USER_INQUIRY) {
                Logger.debug("Volt3AccountManager", "authを追加:" + store.getUserId());
                request.putAuthInfo(store.getUserId(), store.getUserNonce(), store.getDeviceUuid());
            }
        }
        // Each case adds its type's fields after the shared auth step; migrate, custom and
        // certificate add nothing more.
        switch (request.getRequestType()) {
            case LaunchCommandRequest.REQUEST_TYPE_INIT:
                // Loaded before it is read so the INIT request carries the current key.
                store.loadDevicePublicKey();
                request.putDevicePubkey(store.getDevicePublicKey(), store.getDeviceUuid());
                break;
            case LaunchCommandRequest.REQUEST_TYPE_MIGRATE:
            case LaunchCommandRequest.REQUEST_TYPE_CUSTOM:
            case LaunchCommandRequest.REQUEST_TYPE_CERTIFICATE:
                break;
            case LaunchCommandRequest.REQUEST_TYPE_APP_CHECK:
                // Removes any auth query params added above, so app check sends headers only.
                request.clearQueryParams();
                break;
            case LaunchCommandRequest.REQUEST_TYPE_DEVICE_MIGRATE:
                // The zero/nonzero split matches the branch taken in the LaunchCommandRequest
                // constructor.
                if (request.getInheritType() == 0) {
                    // Both branches send the same stored migration code, UUID and device public
                    // key; only the request method that formats them differs.
                    request.putMigrationInfo(store.getMigrationCode(), store.getDeviceUuid(), store.getDevicePublicKey());
                } else {
                    request.putOauthMigInfo(store.getMigrationCode(), store.getDeviceUuid(), store.getDevicePublicKey());
                }
                break;
            case LaunchCommandRequest.REQUEST_TYPE_USER_INQUIRY:
                // Auth values go out as headers instead, so the query params added above are
                // dropped.
                request.clearQueryParams();
                // Unlike the query-param path above, these headers also carry the stored server
                // public key.
                request.putAuthHeaders(store.getUserId(), store.getDeviceUuid(), store.getServerPublicKey(), store.getUserNonce());
                break;
        }
        // LaunchInitCallback updates stored nonce and auid before the handler runs.
        AsyncHttpClient.asyncPost(true, request.getPath(), request.getQueryParams(), null, request.getHeaderParams(), new LaunchInitCallback(this, request ,handler));
    }
}
