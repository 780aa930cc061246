/*
 * Runs each request on a pool of at most five threads that every instance shares, and hands each
 * request the TLS socket factory this instance builds on its first send. Requests beyond five wait
 * in the queue in arrival order.
 */
package com.nhn.http.async;

import com.nhn.http.HttpCallback;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class ThreadPoolHttpClient implements HttpClient {
    /**
     * Runs at most 5 requests at once, queues the rest and retires idle threads after 120 s.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static {
        // Needed because core and maximum size are both 5: without it core threads never time out,
        // so the 120 s keep-alive would not apply.
        executor.allowCoreThreadTimeOut(true);
    }
    private SSLSocketFactory sslSocketFactory;
    @Override
    public final void send(String method, boolean secure, String url, Map<String, String> requestProperties, Map<String, String> params, Map<String, String> body, HttpCallback callback, int connectTimeout, int readTimeout) throws KeyManagementException, NoSuchAlgorithmException {
        // Any TLS setup error is thrown from here before anything is queued.
        if (sslSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are verified by the platform
            sslContext.init(null, null, null);
            this.sslSocketFactory = sslContext.getSocketFactory();
        }
        // Returns at once, and the callback later fires on a pool thread rather than the caller's
        // thread.
        executor.execute(new HttpUrlRequest(method, secure, url, requestProperties, params, body, callback, connectTimeout, readTimeout, sslSocketFactory));
    }
}
