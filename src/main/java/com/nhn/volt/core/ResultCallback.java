/*
 * Receives a launch result code and raw response body once a request completes.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;

public interface ResultCallback {
    void onResult(ResultCode code, String body);
}
