/*
 * Contract for starting a request without blocking: send hands the request off and the callback
 * reports the outcome later, while TLS setup errors are thrown to the caller instead.
 */
package com.nhn.http.async;

import com.nhn.http.HttpCallback;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public interface HttpClient {
    void send(String method, boolean secure, String url, Map<String, String> requestProperties, Map<String, String> params, Map<String, String> body, HttpCallback callback, int connectTimeout, int readTimeout) throws KeyManagementException, NoSuchAlgorithmException;
}
