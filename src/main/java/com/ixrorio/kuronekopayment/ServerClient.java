/*
 * Sends requests to the game server and turns its JSON replies into DeliveryResult objects. Each
 * call builds a map of form fields and passes it to post. post encodes the fields, sends them over
 * HTTPS to the host for the current environment, and parses the body as a JSON object; the caller
 * then reads success from that reply. The environment is instance state, read afresh for every
 * request, so setEnvironment affects all later calls. Failures throw IOException or JSONException,
 * except in reportError, which returns false instead.
 */
package com.ixrorio.kuronekopayment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server client. Each call is an HTTPS POST of form fields; the server answers JSON
 * whose "result" is 1 on success.
 */
final class ServerClient {
    /**
     * In milliseconds: up to 5 seconds to connect and 10 seconds for each read. Exceeding either
     * makes post throw.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Defaults to REAL, which selects the default host.
     */
    private ServerEnvironment environment = ServerEnvironment.REAL;

    void setEnvironment(final ServerEnvironment environment) {
        this.environment = environment;
    }

    private String host() {
        // DEVELOPE and ALPHA each pick their own host; REAL and any other value use the default.
        switch (environment) {
        case DEVELOPE:
            return "dev.kuroneko.example";
        case ALPHA:
            return "alpha.kuroneko.example";
        default:
            return "api.kuroneko.example";
        }
    }

    /**
     * Asks for a new transaction id; the map's entries are sent as the form fields.
     */
    DeliveryResult requestTransactionId(final Map<String, String> params)
            throws IOException, JSONException {
        final JSONObject reply = post("/transaction", params);
        final DeliveryResult result = new DeliveryResult();
        // A missing result, or any value other than 1, marks failure. trxSeq is read either way
        // and is empty when absent.
        result.success = reply.optInt("result") == 1;
        result.trxSeq = reply.optString("trx_seq");
        return result;
    }

    /**
     * Asks the server to check the store purchase and deliver its items.
     */
    DeliveryResult deliverItems(final String trxSeq, final String purchaseData,
            final String signature) throws IOException, JSONException {
        // The form's field order follows HashMap iteration and is not fixed.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("trx_seq", trxSeq);
        params.put("purchase_data", purchaseData);
        params.put("signature", signature);
        return deliveryResult(post("/deliver", params));
    }

    /**
     * Delivers without a store purchase (the development environment).
     */
    DeliveryResult deliverItem(final String trxSeq) throws IOException, JSONException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("trx_seq", trxSeq);
        // Sends only the transaction id, with no purchase data or signature.
        return deliveryResult(post("/deliver_develop", params));
    }

    /**
     * Uploads one JSON error log. False when the server is unreachable or refuses it.
     */
    boolean reportError(final String json) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("log", json);
        // Catches every exception, so an upload failure never reaches the caller. The failure is
        // logged only while debug logging is on.
        try {
            return post("/errorlog", params).optInt("result") == 1;
        } catch (Exception e) {
            DebugLog.logDebug("KuronekoPayment", "reportError failed: " + e);
            return false;
        }
    }

    private static DeliveryResult deliveryResult(final JSONObject reply) {
        final DeliveryResult result = new DeliveryResult();
        // The item arrays are read whatever result says, so a failed reply can still list
        // delivered orders.
        result.success = reply.optInt("result") == 1;
        addItems(reply.optJSONArray("success"), result.successItems);
        addItems(reply.optJSONArray("failure"), result.failureItems);
        return result;
    }

    private static void addItems(final JSONArray items, final List<DeliveredItem> list) {
        // A missing field, or one that is not an array, leaves the list unchanged.
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped, and missing fields within an object become
            // empty strings.
            if (item != null) {
                list.add(new DeliveredItem(item.optString("order_id"),
                        item.optString("gs_response")));
            }
        }
    }

    /**
     * A null value is sent as an empty field. A reply other than HTTP 200 throws.
     */
    private JSONObject post(final String path, final Map<String, String> params)
            throws IOException, JSONException {
        final StringBuilder form = new StringBuilder();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            // An ampersand goes only between fields. For example, fields a="x y" and b=null give
            // a=x+y&b=, in map order.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // Encoded before connecting, because setFixedLengthStreamingMode needs the byte length
        // rather than the character count.
        final byte[] body = form.toString().getBytes("UTF-8");

        final HttpURLConnection conn = (HttpURLConnection) new URL("https://" + host() + path)
                .openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends the body without buffering it, and requires exactly body.length bytes to be
            // written.
            conn.setFixedLengthStreamingMode(body.length);
            final OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // Any status other than 200, including other 2xx codes, throws before the body is
            // read.
            final int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            final InputStream in = conn.getInputStream();
            try {
                final ByteArrayOutputStream reply = new ByteArrayOutputStream();
                final byte[] buf = new byte[4096];
                // Reads to end of stream in 4096-byte chunks, holding the whole body in memory.
                for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                    reply.write(buf, 0, n);
                }
                // A body that is not a JSON object throws JSONException.
                return new JSONObject(reply.toString("UTF-8"));
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on failure, releasing the connection every time.
            conn.disconnect();
        }
    }
}
