/*
 * Receives a request's outcome: body text, selected headers as JSON text, a code and any
 * exception.
 */
package com.nhn.http;

public interface HttpCallback {
    void onResult(String body, String header, long resultCode, Exception exception);
}
