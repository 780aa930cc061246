/*
 * Completes a launch HTTP call: clears the request's parameters, reads the JSON result and account
 * fields from the response header, saves the nonce and user id through the account manager's
 * store, then hands the possibly replaced code and the raw body to the ResultCallback. The
 * callback runs once per onResult call, whether or not parsing succeeded.
 */
package com.nhn.volt.core;

import com.nhn.volt.api.ResultCode;
import com.nhn.http.HttpCallback;
import com.nhn.http.Logger;

import org.json.JSONObject;

final class LaunchInitCallback implements HttpCallback {
    private AccountManager manager;
    private LaunchCommandRequest request;
    private ResultCallback callback;

    LaunchInitCallback(AccountManager aManager ,LaunchCommandRequest request, ResultCallback handler) {
        this.manager = aManager;
        this.request= request;
        this.callback = handler;
    }

    @Override
    public final void onResult(String response, String header, long resultCode, Exception exception) {
        // Query params and headers are cleared first, on success and failure alike.
        request.clearAll();
        Logger.debug("Volt3AccountManager", "launch:init code = " + resultCode);
        if (exception != null) {
            Logger.debug("Volt3AccountManager", "exception : " + exception.getLocalizedMessage());
        }
        try {
            // The header string is parsed as JSON. Its result replaces resultCode, and the
            // nonce is saved only when that result is 1.
            if (header != null) {
                JSONObject json = new JSONObject(header);
                // A header without a result field yields 0 from optLong, so a parsable header
                // always overrides the HTTP code.
                resultCode = json.optLong("result");
                if (json.optLong("result") == 1) {
                    // A missing field gives an empty string, which is still saved.
                    String encodeNonceData = json.optString("encode-nonce-data");
                    this.manager.store.saveNonce(encodeNonceData);
                }

                // A missing or empty auid leaves the stored user id as it was.
                if (!json.optString("auid").equals("")) {
                    Logger.debug("Volt3AccountManager", "auid:" + json.optString("auid"));
                    String auid = json.optString("auid");
                    this.manager.store.setUserId(auid);
                }
            }
        } catch (Exception e) {
            // If the header is not JSON the original code survives; if saving throws, the header's
            // result has already replaced it and the later steps are skipped.
            Logger.errorWithThrowable("Volt3AccountManager", "header更新() : Exception = " + e.toString(), e);
        }

        // An exception passed in is only logged; the body may be null here.
        callback.onResult(ResultCode.fromCode(resultCode), response);

    }

}
