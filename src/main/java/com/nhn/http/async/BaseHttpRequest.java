/*
 * Holds the settings of one queued request, which a subclass fills in its constructor and reads
 * when it runs on a pool thread; timeouts are in milliseconds.
 */
package com.nhn.http.async;

import com.nhn.http.HttpCallback;

import java.util.Map;

abstract class BaseHttpRequest implements Runnable {
    protected int connectTimeout;
    protected HttpCallback callback;
    protected String url;
    protected String method;
    protected Map<String, String> params;
    protected boolean secure;
    protected Map<String, String> requestProperties;
    protected Map<String, String> body;
    protected int readTimeout;
}
