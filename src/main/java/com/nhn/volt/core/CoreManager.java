/*
 * Builds and dispatches account requests. Each request method pairs a request type with a URL from
 * the current ServerUrls, wraps them in a LaunchCommandRequest and passes it to
 * AccountManager.launch with a handler that decides how the result reaches the caller's listener.
 * The handlers read back the package-visible accountManager and appUpdater fields, which the
 * constructor sets before any request can be made. reconfigure swaps in new URLs, used only by
 * requests built afterwards. The account getters and resetAccount delegate straight to the account
 * manager.
 */
package com.nhn.volt.core;

import android.content.Context;
import android.app.Activity;

import com.nhn.volt.account.VoltPreferences;
import com.nhn.volt.api.config.AppInfo;
import com.nhn.volt.api.config.CoreConfig;
import com.nhn.volt.api.storage.DictionaryStore;
import com.nhn.http.NetworkUtil;
import com.nhn.http.UpdateChecker;
import com.nhn.plist.PlistException;
import com.nhn.volt.listener.CertificationListener;
import com.nhn.volt.listener.MigrationListener;
import com.nhn.volt.listener.MoveCodeListener;

import java.io.IOException;
import java.util.Map;

public final class CoreManager {
    private AppInfo appInfo;
    /**
     * Package-visible so UpdateCheckHandler can show its update dialog through it.
     */
    UpdateChecker appUpdater;
    /**
     * Package-visible so the result handlers can call parseInitResponse on it.
     */
    AccountManager accountManager;
    /**
     * Not final: reconfigure replaces it, and each request method reads it at call time.
     */
    private ServerUrls serverUrls;
    /**
     * Holds the asset dictionary that reconfigure loads and then reads the domain and core entries
     * from.
     */
    private DictionaryStore settings;

    /**
     * @param context   コンテキスト
     * @param appInfo   appInfo
     * @param urlConfig serverURLのconfig
     */
    public CoreManager(Context context, AppInfo appInfo, CoreConfig urlConfig) {
        // Given the application context rather than the caller's context, which may be an
        // Activity.
        NetworkUtil.init(context.getApplicationContext());
        this.appInfo = appInfo;
        this.serverUrls = new ServerUrls(urlConfig);
        this.settings = new DictionaryStore(context);
        accountManager = new AccountManager(new VoltPreferences(context));
        appUpdater = new UpdateChecker(context);
    }

    public final void checkAppVersion(Activity activity) {
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_APP_CHECK,
                        serverUrls.getAppCheckUrl());
        // UpdateCheckHandler parses the body and shows the dialog itself, with or without an
        // activity.
        accountManager.launch(request, new UpdateCheckHandler(this, null));
    }


    public final void createAccount(CertificationListener handler) {
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_INIT,
                        serverUrls.getCreateNewUrl());
        // The maintenance handler passes a maintenance code straight through and otherwise lets
        // the account manager re-derive the code from the body.
        accountManager.launch(request, new MaintenanceCertificationHandler(this, handler));
    }

    /**
     * Nonzero inheritType selects the extended URL and adds inherit headers. accessToken must not
     * be null.
     */
    public final void requestMoveCode(MoveCodeListener handler, int inheritType, String accessToken) {
        String url = serverUrls.getMovePublishUrl();
        // Any nonzero type, negative ones included, switches to the extended URL, and the same
        // value makes the request add inherit headers.
        if (inheritType != 0) {
            url = serverUrls.getMovePublishExUrl();
        }
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_MIGRATE,
                        url,
                        inheritType,
                        accessToken);
        accountManager.launch(request, new MoveCodeHandler(this, handler));
    }


    /**
     * Builds the URLs from a plist asset: the top-level domain plus every entry of the core
     * dictionary. If loading or a cast throws, serverUrls keeps its old value, because it is only
     * assigned at the end.
     */
    public final void reconfigure(String fileName) throws PlistException, IOException {
        settings.loadAssets(fileName);
        CoreConfig config = new CoreConfig();
        config.put("domain", settings.getString("domain"));
        for (Map.Entry<String, Object> entry : settings.getMap("core").entrySet()) {
            // Each core value is cast to String, so a non-string entry such as a number throws
            // ClassCastException.
            config.put(entry.getKey(), (String) entry.getValue());
        }
        serverUrls = new ServerUrls(config);
    }

    public final void requestInquiry(final String message, final CertificationListener handler) {
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_USER_INQUIRY,
                        serverUrls.getInquiryUrl());
        // Sent as the text header; a null message adds nothing.
        request.setText(message);
        // The null-safe handler accepts a null listener, in which case the result is not reported.
        accountManager.launch(request, new NullSafeCertificationHandler(this, handler));

    }

    public final void migrateAccount(String migrationCode, MigrationListener handler, int inheritType) {
        String url = serverUrls.getDeviceMoveUrl();
        // Only 1 selects the extended URL, while the request adds OS headers for 0 and inherit
        // headers for any other value; for example 2 uses the plain URL with inherit headers. The
        // empty oauth code adds no oauthcode header.
        if (inheritType == 1) {
            url = serverUrls.getDeviceMoveExUrl();
        }
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_DEVICE_MIGRATE,
                        url,
                        inheritType,
                        ""
                );
        // Must come before launch, which reads this stored code into the migration header.
        accountManager.setMigrationCode(migrationCode);
        accountManager.launch(request, new MigrationHandler(this, handler));
    }

    /**
     * @param params リクエスト先URL(extraUrl)とヘッダのマップ。
     */
    public final void requestCustomCommand(Map<String, String> params, final CertificationListener handler) {
        // The URL is taken out of the map before the loop so it is not also sent as a header; this
        // removal changes the caller's map, and a missing key leaves the path null.
        String url = params.get("extraUrl");
        params.remove("extraUrl");

        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_CUSTOM,
                        url
                );
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.putHeader(entry.getKey(), entry.getValue());
        }
        // Unlike requestCertification, the result code here is re-derived from the body by the
        // account manager.
        accountManager.launch(request, new CertificationHandler(this, handler));
    }

    public final boolean isLoggedOut() {
        return accountManager.isLoggedOut();
    }

    public final AppInfo getConfig() {
        return this.appInfo;
    }

    public final void requestCertification(final CertificationListener handler) {
        LaunchCommandRequest request =
                new LaunchCommandRequest(appInfo,
                        LaunchCommandRequest.REQUEST_TYPE_CERTIFICATE,
                        serverUrls.getCertificationUrl());
        // The simple handler forwards the launch code and body unchanged, without parsing the
        // body.
        accountManager.launch(request, new SimpleCertificationHandler(this, handler));
    }

    /**
     * @return auid
     */
    public final String getAuid() {
        return accountManager.getUserId();
    }

    /**
     * @return 暗号化したnonce
     */
    public final String getEncodedNonce() {
        return accountManager.getUserNonce();
    }

    /**
     * Device UUID
     */
    public final String getDeviceUuid() {
        return accountManager.getDeviceUuid();
    }

    public final void resetAccount() {
        accountManager.reset();
    }

    /**
     * @param nonceData レスポンスのnonce
     * @return 保存成功時は1, 異常時は0
     */
    public final int saveNonce(final String nonceData) {
        // Any exception from the account manager, checked or unchecked, is printed and mapped to 0
        // instead of being rethrown.
        try {
            accountManager.saveNonce(nonceData);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }
}
