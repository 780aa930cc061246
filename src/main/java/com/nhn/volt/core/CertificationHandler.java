/*
 * Delivers a result to a CertificationListener with the code replaced by the one the account
 * manager parses from the body; the incoming code is ignored and the body is passed on unchanged.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.volt.listener.CertificationListener;

final class CertificationHandler implements ResultCallback {
    private CoreManager coreManager;
    private CertificationListener listener;

    CertificationHandler(CoreManager aCore, final CertificationListener handler) {
        this.coreManager = aCore;
        this.listener = handler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        code = ResultCode.fromCode(coreManager.accountManager.parseInitResponse(body));
        listener.onCertificationComplete(code.getCode(), body);
    }
}
