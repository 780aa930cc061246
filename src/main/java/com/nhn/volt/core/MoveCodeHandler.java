/*
 * Turns a move-code publish response into the listener's code, migration code and expiration date,
 * taking the two strings from the body's JSON.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.http.Logger;
import com.nhn.volt.listener.MoveCodeListener;

import org.json.JSONObject;

final class MoveCodeHandler implements ResultCallback {

    private CoreManager coreManager;
    private MoveCodeListener listener;

    MoveCodeHandler(CoreManager aCore, MoveCodeListener aHandler) {
        this.coreManager = aCore;
        this.listener = aHandler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        String migrationCode = "";
        String expirationDate = "";
        try {
            if (body != null) {
                // A body that is not JSON is logged, both strings stay empty and the code is
                // unchanged.
                JSONObject json = new JSONObject(body);
                int result = json.optInt("result");
                if (result == 1) {
                    code = ResultCode.RESULT_CODE_SUCCESS;
                    migrationCode = json.optString("migrationcode");
                    expirationDate = json.optString("expirationdate");
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Volt3CoreManager", "onRequestedMove() : Exception = " + e.toString(), e);
        }
        Logger.debug("Volt3CoreManager", expirationDate);
        // When the code is 1 at this point, the account manager re-derives it from the same body,
        // which may be null here.
        if (code.getCode() == 1) {
            code = ResultCode.fromCode(coreManager.accountManager.parseInitResponse(body));
        }
        listener.onMoveCodeComplete(code.getCode(), migrationCode, expirationDate);
    }

}
