/*
 * Starts a POST without waiting for it, through one HttpClient that is created on the first call
 * and then shared by every caller. The outcome, or a failure to hand the request off, arrives
 * through completion.
 */
package com.nhn.http;

import com.nhn.http.async.HttpClient;
import com.nhn.http.async.ThreadPoolHttpClient;

import java.util.Map;

public final class AsyncHttpClient {
    /**
     * Milliseconds, as HttpURLConnection expects: 5 s to connect here and 10 s to read below.
     */
    private static int connectTimeout = 5 * 1000;
    private static int readTimeout = 10 * 1000;
    private static HttpClient client = null;
    public static void asyncPost(boolean secure, String url, Map<String, String> requestProperties, Map<String, String> params, Map<String, String> body, HttpCallback completion) {
        if (client == null) {
            client = new ThreadPoolHttpClient();
        }
        try {
            // always sent over HTTPS, without query parameters
            client.send("POST", true, url, requestProperties, null, body, completion, connectTimeout, readTimeout);
        } catch (Exception e) {
            Logger.error("HttpClient", "aSyncPost " + e.getLocalizedMessage());
            // With a null completion, such a failure is only logged.
            if (completion != null) {
                // 600 means the request was never queued, because TLS setup failed.
                completion.onResult(null, null, 600L, e);
            }
        }
    }
}
