package com.nhn.volt.core;

import com.nhn.volt.api.config.AppInfo;

/**
 * 認証処理のリクエスト。
 */
public final class LaunchCommandRequest extends RequestBuilder {

    /**
     * Decides which parameters the constructor adds and how AccountManager.launch adds more to
     * the request.
     */
    private int requestType;

    /**
     * ログイン
     */
    public final static int REQUEST_TYPE_INIT = 0;
    /**
     * 認証
     */
    public final static int REQUEST_TYPE_CERTIFICATE = 1;
    /**
     * 自動継承
     */
    public final static int REQUEST_TYPE_MIGRATE = 2;
    /**
     * 端末移行API
     */
    public final static int REQUEST_TYPE_DEVICE_MIGRATE = 3;
    /**
     * アプリチェックAPI
     */
    public final static int REQUEST_TYPE_APP_CHECK = 4;
    /**
     * ユーザーInquiry
     */
    public final static int REQUEST_TYPE_USER_INQUIRY = 5;
    /**
     * The constructor adds nothing for this type; callers supply headers through putHeader.
     */
    public final static int REQUEST_TYPE_CUSTOM = 99;


    private int inheritType = 0;
    private String oauthCode = "";

    /**
     * @param info        アプリ情報
     * @param requestType リクエストの種別
     * @param url         urlのPATH
     */
    public LaunchCommandRequest(AppInfo info, int requestType, String url) {
        // -1 is nonzero, so MIGRATE or DEVICE_MIGRATE requests built this way take the inherit
        // branch.
        this(info, requestType, url, -1, "");
    }

    /**
     * @param info        アプリ情報
     * @param requestType リクエストの種別
     * @param url         urlのPATH
     * @param inheritType OAuth
     * @param oauthCode   OAuth/Migration System Code
     */
    public LaunchCommandRequest(AppInfo info, int requestType, String url, int inheritType, String oauthCode) {
        // Fields are set before the switch because the inherit helpers are given this.inheritType
        // and this.oauthCode.
        this.path = url;
        this.requestType = requestType;
        this.inheritType = inheritType;
        this.oauthCode = oauthCode;
        switch (requestType) {
            case REQUEST_TYPE_INIT:
                putGameInfo(info.getGameId(),
                        info.getOsType(),
                        info.getOsVersion(),
                        info.getAppVersion());
                break;
            case REQUEST_TYPE_CERTIFICATE:
                break;
            case REQUEST_TYPE_MIGRATE:
                // Zero means no inheritance. oauthCode must not be null here, because putAuthInherit
                // calls isEmpty on it.
                if (inheritType != 0) {
                    putAuthInherit(
                            this.inheritType,
                            this.oauthCode
                    );
                }
                break;
            case REQUEST_TYPE_DEVICE_MIGRATE:
                // Zero sends only OS headers, and launch then adds migrationcode. Nonzero also
                // sends inherit headers, and launch adds oauthmigcode instead.
                if (inheritType == 0) {
                    int osType = info.getOsType();
                    String osVersion = info.getOsVersion();
                    putOsInfo(
                            osType,
                            osVersion);

                } else {
                    int osType = info.getOsType();
                    String osVersion = info.getOsVersion();
                    putInheritInfo(
                            osType,
                            osVersion,
                            this.inheritType,
                            this.oauthCode
                    );
                }
                break;
            // App check sends all its values as headers; launch clears query params for this type.
            case REQUEST_TYPE_APP_CHECK:
                putAppInfo(
                        info.getAppVersion(),
                        info.getGameId(),
                        info.getOsVersion(),
                        info.getOsType()
                );
                break;
            case REQUEST_TYPE_USER_INQUIRY:
                break;
            case REQUEST_TYPE_CUSTOM:
                break;
            // Unknown types fail here, so launch only receives the types listed above.
            default:
                throw new IllegalArgumentException("LaunchCommandRequest() : unsupported type [" + requestType + "]");
        }
    }

    public final int getRequestType() {
        return this.requestType;
    }

    /**
     * Stored as the text header; a null text adds nothing.
     */
    public final void setText(String text) {
        putText(text);
    }

    public final int getInheritType() {
        return inheritType;
    }

}
