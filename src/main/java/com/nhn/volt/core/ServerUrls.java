/*
 * Turns a CoreConfig into the absolute endpoint URLs the core requests use by prefixing each
 * configured path with the domain. All URLs are computed once in the constructor and never change,
 * so new settings need a new instance, as CoreManager.reconfigure does.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.config.CoreConfig;

/**
 * サーバーURLを保持するためのクラス
 */
public final class ServerUrls {

    /**
     * Kept after construction, but the getters only read the precomputed strings.
     */
    private final CoreConfig urlConfig;
    private String createNewUrl;
    private String certificationUrl;
    private String movePublishUrl;
    private String movePublishExUrl;
    private String deviceMoveUrl;
    private String deviceMoveExUrl;
    private String appCheckUrl;
    private String inquiryUrl;

    /**
     * @param urlConfig 環境setting
     */
    public ServerUrls(CoreConfig urlConfig) {
        this.urlConfig = urlConfig;
        String domain = this.urlConfig.getDomain();
        // Without a domain every URL stays null, and requests built from them get a null path.
        if (domain != null) {
            // Plain concatenation with no separator, so the configured value must carry any slash
            // the domain lacks.
            this.createNewUrl = domain + this.urlConfig.getValue("create_new");
            this.certificationUrl = domain + this.urlConfig.getValue("cetification");
            this.movePublishUrl = domain + this.urlConfig.getValue("move_publish");
            this.movePublishExUrl = domain + this.urlConfig.getValue("move_publish_ex");
            this.deviceMoveUrl = domain + this.urlConfig.getValue("device_move");
            this.deviceMoveExUrl = domain + this.urlConfig.getValue("device_move_ex");
            this.appCheckUrl = domain + this.urlConfig.getValue("app_check");
            this.inquiryUrl = domain + this.urlConfig.getValue("inquiry");
        }
    }

    public final String getInquiryUrl() {
        return inquiryUrl;
    }

    public final String getAppCheckUrl() {
        return appCheckUrl;
    }

    public final String getDeviceMoveUrl() {
        return deviceMoveUrl;
    }

    public final String getDeviceMoveExUrl() {
        return deviceMoveExUrl;
    }

    /**
     * @return ログイン
     */
    public final String getCreateNewUrl() {
        return createNewUrl;
    }

    /**
     * @return 認証
     */
    public final String getCertificationUrl() {
        return certificationUrl;
    }

    public final String getMovePublishUrl() {
        return movePublishUrl;
    }

    /**
     * @return 連携コード発行API URL
     */
    public final String getMovePublishExUrl() {
        return movePublishExUrl;
    }
}
