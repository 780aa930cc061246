/*
 * Receives a certification handler's final result code and the raw response body.
 */
package com.nhn.volt.listener;

public interface CertificationListener {
    /**
     * @param result      認証結果
     */
    void onCertificationComplete(long result, String message);
}
