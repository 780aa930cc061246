/*
 * Maps numeric result codes for sends, version checks, authentication, migration and server
 * failures to enum constants, grouped by their leading hex digits as the inline comments show.
 * Each constant stores its code, which getCode returns, and fromCode turns a received number back
 * into a constant.
 */
package com.nhn.volt.api;

public enum ResultCode {
	// 送信結果コード
    RESULT_CODE_SUCCESS(1), //0000 0001:成功

    RESULT_CODE_MAINTENANCE(0x10000001L), //1000 0001:メンテナンス

    RESULT_CODE_EQUAL_VERSION(0x20000001L),   //2000 0001:バージョンが最新
    RESULT_CODE_FORCE_VERSIONUP(0x20000002L), //2000 0002:強制アップデート
    RESULT_CODE_MESSAGE_VERSIONUP(0x20000003L), //2000 0003:アップデートを促すメッセージ

    RESULT_CODE_DEVICEID_RESET(0x30000001L),

    // クライアント側エラー
    ERROR_CLIENT_INTERNAL(0x50000001L),
    ERROR_INVALID_PARAMETER(0x50000002L),
    ERROR_NOT_LOGIN(0x50000003L),

    ERROR_USER_CANCEL(0x60000001L), //ユーザーキャンセルエラー

    ERROR_NETWORK_UNREACHABLE(0x70000001L), //ネットワークに未接続

    // 認証、マイグレーション、招待のエラー
    RESULT_CODE_NOTFOUND_PARAM(0x80000001L), //端末から送信したパラメータが足りない
    RESULT_CODE_INVALID_PARAM(0x80000002L),  //無効なパラメータ
    RESULT_CODE_DBDATA_MISMATCH(0x80000003L),   //サーバ側のDBのデータに不備
    RESULT_CODE_INVALID_DBDATA(0x80000004L),   //サーバ側のDBのデータに不備
    RESULT_CODE_DEVICE_MISMATCH(0x80000005L), //端末のデバイスユニーク値とDB値が異なっていることを示す

    RESULT_CODE_NOTFOUND_USER(0x81000001L), //ユーザーが存在しない

    RESULT_CODE_NONCEAUTH_FAIL(0x81000002L), //NonceAuth 認証失敗

    RESULT_CODE_CODE_MAKE_FAIL(0x81000003L),      //引継ぎ用コードの作成失敗
    RESULT_CODE_CODE_EXPIRATION(0x81000004L),     //引継ぎ用コードに期限切れが認められた
    RESULT_CODE_BASE64_ERROR(0x81000005L), //引継ぎ用コードのBase64変換時エラー
    RESULT_CODE_RSA_ERROR(0x81000006L),    //引継ぎ用コードのRSA暗号化時エラー

    RESULT_CODE_CAN_NOT_MOVE(0x81000007L), //コードの使用に失敗した場合。
    RESULT_CODE_ALREADY_MIGRATED(0x81000008L), //既にマイグレーション済み。

    RESULT_CODE_GOOGLE_OAUTH_ANOTHER_TERMINAL(0x81000009L), //既にマイグレーション済み。
    RESULT_CODE_GOOGLE_OAUTH_SAME_TERMINAL(0x81000010L), //既にマイグレーション済み(同じ端末)


    // サーバ側エラー
    RESULT_CODE_SYSTEM_ERROR(0x82000001L),

    RESULT_CODE_SERVER_TIMEOUT(0x83000001L),
    RESULT_CODE_SERVER_INTERNAL(0x83000002L),

    // 未知のエラー
    ERROR_UNKNOWN(0x77777777L);

    /**
     * Held as a long so that codes above 0x7FFFFFFF, such as 0x80000001, stay positive; as an int
     * they would be negative.
     */
    private final long code;

    ResultCode(long code) {
        this.code = code;
    }

    /**
     * 整数のコードからenumタイプに変換する。一致しない場合はERROR_UNKNOWNを返す
     */
    public static ResultCode fromCode(long code) {
        // This is a linear scan over every constant with exact equality and no masking by group.
        // So 0x20000002 gives RESULT_CODE_FORCE_VERSIONUP, while 0x20000004 finds no match and
        // falls through to ERROR_UNKNOWN.
        for (ResultCode result_code : ResultCode.values()) {
            if (result_code.code == code) {
                return result_code;
            }
        }

        return ERROR_UNKNOWN;
    }

    public final long getCode() {
        return code;
    }
}
