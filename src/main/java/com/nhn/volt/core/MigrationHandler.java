/*
 * Reports a device-migration result code to its listener; the body is not passed on.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.volt.listener.MigrationListener;

final class MigrationHandler implements ResultCallback {

    private CoreManager coreManager;
    private MigrationListener listener;

    MigrationHandler(CoreManager aCore, MigrationListener aHandler) {
        this.coreManager = aCore;
        this.listener = aHandler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        // Only a launch code of 1 with a non-null body is re-derived from the body; any other code
        // is reported as received.
        if (code.getCode() == 1) {
            if (body != null) {
                code = ResultCode.fromCode(coreManager.accountManager.parseInitResponse(body));
            }
        }
        listener.onMigrationComplete(code.getCode());
    }
}
