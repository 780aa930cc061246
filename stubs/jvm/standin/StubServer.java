/*
 * Stand-in for the servers the app talks to (the Volt account, push and payment-code API, the
 * kuroneko game server and Google's tokeninfo): one HTTPS server on port 443 of this machine's
 * loopback address that the build names (stub.ip, 127.0.0.1 by default). The build's hosts file
 * points each fixed host name at it, and its certificate (the trust store the tests
 * run with) names them all. Each server registers its paths here; a request goes to the handler of
 * its path, which sees the host it was sent to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as a handler sees it: header names in lower case, the form body decoded. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<String, String>();
        public final Map<String, String> form;

        Request(HttpExchange exchange, String body) throws Exception {
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            this.path = exchange.getRequestURI().getPath();
            this.query = decode(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            this.form = decode(body);
        }

        /** A value sent as a request header or in the form body. */
        public String param(String name) {
            return headers.containsKey(name) ? headers.get(name) : form.get(name);
        }
    }

    /** The reply: HTTP 200 unless a status is set, with the given headers and one-line body. */
    public static final class Reply {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        String body = "";

        public Reply status(int status) {
            this.status = status;
            return this;
        }

        public Reply header(String name, Object value) {
            headers.put(name, String.valueOf(value));
            return this;
        }

        public Reply body(Object body) {
            this.body = String.valueOf(body);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private static HttpsServer server;

    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::serve);
        server.start();
    }

    private static void serve(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            Reply reply = handler == null ? new Reply().status(404)
                    : handler.handle(new Request(exchange, body.toString("UTF-8")));
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            byte[] bytes = reply.body.getBytes("UTF-8");
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> decode(String text) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
