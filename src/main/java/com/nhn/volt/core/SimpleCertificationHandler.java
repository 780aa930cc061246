/*
 * Forwards a certification result to the listener exactly as launched, without parsing the body or
 * using the account manager.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.volt.listener.CertificationListener;

final class SimpleCertificationHandler implements ResultCallback {
    private CertificationListener listener;


    SimpleCertificationHandler(CoreManager aCore, final CertificationListener handler) {
        this.listener = handler;
    }

    @Override
    public final void onResult(ResultCode code, String body) {
        listener.onCertificationComplete(code.getCode(), body);
    }
}
