/*
 * Forwards an inquiry result with the code re-derived from the body, but only when a listener was
 * given.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.volt.listener.CertificationListener;

final class NullSafeCertificationHandler implements ResultCallback {
    private CoreManager coreManager;
    private CertificationListener listener;

    NullSafeCertificationHandler(CoreManager aCore, final CertificationListener handler) {
        this.coreManager = aCore;
        this.listener = handler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {

        // With no listener the body is not parsed at all and nothing is reported.
        if (this.listener != null) {
            code = ResultCode.fromCode(coreManager.accountManager.parseInitResponse(body));
            listener.onCertificationComplete(code.getCode(), body);
        }
    }
}
