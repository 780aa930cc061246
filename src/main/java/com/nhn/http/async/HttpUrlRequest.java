/*
 * Carries out one HTTP exchange on a pool thread and reports it through the callback exactly once.
 * It checks connectivity, builds the URL with its scheme and query string, sets headers, method,
 * timeouts and a form-encoded body, writes the body, and then reads the status. Only a 200
 * response has its lines and three selected headers collected, and any exception replaces the code
 * with ERROR_CLIENT_INTERNAL.
 */
package com.nhn.http.async;

import com.nhn.volt.api.ResultCode;
import com.nhn.http.HttpCallback;
import com.nhn.http.Logger;
import com.nhn.http.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class HttpUrlRequest extends BaseHttpRequest {
    /**
     * Shared with every request of the creating client, and installed only when secure is set.
     */
    private SSLSocketFactory sslSocketFactory;
    public HttpUrlRequest(String method, boolean secure, String url, Map<String, String> requestProperties, Map<String, String> params, Map<String, String> body, HttpCallback callback, int connectTimeout, int readTimeout, SSLSocketFactory sslSocketFactory) {
        this.method = method;
        this.secure = secure;
        this.url = url;
        this.requestProperties = requestProperties;
        this.params = params;
        this.body = body;
        this.callback = callback;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.sslSocketFactory = sslSocketFactory;
    }
    @Override
    public final void run() {
        // Needs NetworkUtil.init to have run first. When offline, the callback gets
        // ERROR_NETWORK_UNREACHABLE with no exception, and no connection is opened.
        if (!NetworkUtil.isNetworkConnected()) {
            Logger.warn("HttpClientThreadHttpUrlConnection", "Netework is off-line");
            this.callback.onResult(null, null, ResultCode.ERROR_NETWORK_UNREACHABLE.getCode(), null);
            return;
        }
        HttpURLConnection conn = null;
        long resultCode = Long.MIN_VALUE;
        String resultBody = null;
        String resultHeader = null;
        Exception resultException = null;
        try {
            // リクエスト作成
            StringBuffer rawurl =new StringBuffer();
            rawurl.append(this.url);
            if (this.secure) {
                if (!this.url.startsWith("https")) {
                    rawurl.insert(0, "://");
                    rawurl.insert(0, "https");
                }
            } else {
                if (!this.url.startsWith("http")) {
                    rawurl.insert(0, "://");
                    rawurl.insert(0, "http");
                }
            }

            // Each pair becomes key=value& with only the value URL-encoded, and the last & is cut
            // off, so {a="1 2", b="x"} gives "?a=1+2&b=x" in the map's iteration order.
            if (this.params != null && !this.params.isEmpty()){
                rawurl.append("?");
                Iterator<String> iterator = this.params.keySet().iterator();
                String key = "", temp = "";
                while (iterator.hasNext()) {
                    key = iterator.next();
                    Logger.debug("HttpClientThreadHttpUrlConnection", "encode url");
                    temp += key + "=" + URLEncoder.encode(this.params.get(key), "utf-8") + "&";
                }
                rawurl.append(temp.substring(0, temp.length() - 1));
            }

            URL url = new URL(rawurl.toString());
            System.out.println(rawurl.toString());
            conn = (HttpURLConnection) url.openConnection();

            // リクエストヘッダ
            if (this.requestProperties != null && !this.requestProperties.isEmpty()) {
                for (String tag : this.requestProperties.keySet()) {
                    Logger.debug("HttpClientThreadHttpUrlConnection", "set pair:" + tag + ", other:" + this.requestProperties.get(tag));
                    conn.setRequestProperty(tag, this.requestProperties.get(tag));
                }
            }
            // All of these settings must come before getOutputStream or getResponseCode, which
            // connect, because HttpURLConnection refuses most changes once it is connected.
            conn.setUseCaches(false);
            conn.setRequestMethod(this.method);
            conn.setConnectTimeout(this.connectTimeout);
            conn.setReadTimeout(this.readTimeout);

            // リクエストBody
            StringBuffer str = null;
            if (this.body != null && !this.body.isEmpty()) {
                // A chunk length of 0 picks the default chunk size, so the body is streamed
                // without a Content-Length header.
                conn.setChunkedStreamingMode(0);
                conn.setDoOutput(true);
                // Encoded the same way as the query string, which gives form-urlencoded text; any
                // Content-Type header must come from requestProperties.
                String key = "", temp = "";
                Iterator<String> iterator = body.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    temp += key + "=" + URLEncoder.encode(body.get(key), "utf-8") + "&";
                }
                temp = temp.substring(0, temp.length() - 1);

                str = new StringBuffer();
                str.append(temp);
            }
            // When there are both params and a body, each param also goes out as a request header
            // and replaces any requestProperties header of the same name.
            if (this.params != null && str != null) {
                for (String tag : this.params.keySet()) {
                    conn.setRequestProperty(tag, this.params.get(tag));
                }
            }
            // HTTPS対応
            if (this.secure) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            conn.setDoInput(true);

            Logger.verbose("HttpClientThreadHttpUrlConnection", "URL "+conn.getURL().toString());
            Logger.verbose("HttpClientThreadHttpUrlConnection", "UseCaches "+conn.getUseCaches());
            Logger.verbose("HttpClientThreadHttpUrlConnection", "RequestMethod "+conn.getRequestMethod());
            Logger.verbose("HttpClientThreadHttpUrlConnection", "ConnectTimeout "+conn.getConnectTimeout());
            Logger.verbose("HttpClientThreadHttpUrlConnection", "DoOutput "+conn.getDoOutput());
            Logger.verbose("HttpClientThreadHttpUrlConnection", "RequestProperties.size() "+conn.getRequestProperties().size());

            // Closing the PrintStream also closes the output stream, which ends the chunked body
            // before the response is read.
            if (str != null) {
                OutputStream os = conn.getOutputStream();
                PrintStream ps = new PrintStream(os);
                ps.print(str);
                ps.close();
            }
            // データ受信
            resultCode = conn.getResponseCode();

            // Any other status reaches the callback as the code alone, with a null body and
            // header; for example, 404 gives (null, null, 404, null).
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader input = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(input);

                // the response's lines are kept, joined with "\n"
                String line = null;
                // readLine drops each line ending, so CRLF text comes back with plain \n and no
                // trailing break, and an empty body leaves resultBody null.
                while( (line = reader.readLine()) != null) {
                    System.out.println(line);
                    resultBody = (resultBody == null) ? line : resultBody + "\n" + line;
                }

                String encodeNonceData = conn.getHeaderField("encode-nonce-data");
                String result = conn.getHeaderField("result");
                String message = conn.getHeaderField("message");
                // Only headers that are present are collected: headers result: 0 and message: ok
                // yield a JSON object holding both, and the code becomes 0 instead of 200. When
                // none of the three is present, resultHeader stays null.
                if (encodeNonceData != null || result != null || message != null) {
                    JSONObject json = new JSONObject();
                    if (encodeNonceData != null) json.put("encode-nonce-data", encodeNonceData);

                    if (result != null) {
                        json.put("result", result);
                        // A non-numeric result header throws here, which leaves resultBody filled,
                        // resultHeader null and the code set to ERROR_CLIENT_INTERNAL.
                        resultCode = Long.parseLong(result);
                    }
                    if (message != null) json.put("message", message);

                    resultHeader = json.toString();
                    System.out.println(resultHeader);
                }
            }
        } catch (Exception e) {
            // Covers bad URLs, timeouts and I/O errors alike, and any lines read before the
            // failure stay in resultBody.
            resultException = e;
            resultCode = ResultCode.ERROR_CLIENT_INTERNAL.getCode();
        } finally {
            // Runs on the pool thread and before disconnect, so the connection stays open while
            // the callback works.
            this.callback.onResult(resultBody, resultHeader, resultCode, resultException);
            // conn is null when the failure came before openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
