/*
 * Stand-in for the Volt push server (a game's server, not rebuilt), deployed at its built-in host
 * (push-server.example) and at the domain of the game's settings file, on the same regist_device
 * path. It registers a device's push token for the Volt account that the request proves (through
 * VoltServer) and keeps, per host and auid, the tokens it was sent in order.
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VoltPushServer {
    /** host -> auid -> the tokens registered, in order. */
    public static final Map<String, Map<String, List<String>>> tokens = new ConcurrentHashMap<String, Map<String, List<String>>>();

    public static void start() throws Exception {
        StubServer.route("/push/registtoken.nhn", VoltPushServer::registToken);
        StubServer.start();
    }

    private static StubServer.Reply registToken(StubServer.Request request) throws Exception {
        VoltServer.Account account = VoltServer.authenticate(request);
        if (account == null) {
            return VoltServer.refused(request);
        }
        String token = request.param("token");
        if (token == null || token.isEmpty()) {
            return VoltServer.result(0x80000001L);
        }
        Map<String, List<String>> byAuid = tokens.computeIfAbsent(request.host, host -> new ConcurrentHashMap<String, List<String>>());
        byAuid.computeIfAbsent(account.auid, auid -> new ArrayList<String>()).add(token);
        return VoltServer.ok(account, new JSONObject().put("result", VoltServer.SUCCESS));
    }
}
