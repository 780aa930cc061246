/*
 * Delivers a create-account result, keeping a maintenance code as received and otherwise replacing
 * it with the code the account manager derives from the body.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.volt.listener.CertificationListener;

final class MaintenanceCertificationHandler implements ResultCallback {
    private CoreManager coreManager;
    private CertificationListener listener;


    MaintenanceCertificationHandler(CoreManager aCore, final CertificationListener handler) {
        this.coreManager = aCore;
        this.listener = handler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        // Compared by identity, so only that exact constant skips parsing.
        if (code == ResultCode.RESULT_CODE_MAINTENANCE) {
            listener.onCertificationComplete(code.getCode(), body);
        } else {
            code = ResultCode.fromCode(coreManager.accountManager.parseInitResponse(body));
            listener.onCertificationComplete(code.getCode(), body);
        }
    }
}
