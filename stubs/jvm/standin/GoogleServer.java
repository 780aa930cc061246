/*
 * Stand-in for Google's OAuth 2 token service (a host, not rebuilt): issue() is Google granting a
 * user's account an access token for a scope, lasting an hour; tokeninfo
 * (GET /oauth2/v1/tokeninfo?access_token=...) answers from the token it is given, as Google does:
 * a live token gives its client, scope, remaining seconds and, when the scope lets the client see
 * the user's profile or email, the user id; any other token HTTP 400 with an error.
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleServer {
    /** The OAuth client that the app's tokens are issued to. */
    static final String CLIENT_ID = "stand-in-android-client.apps.googleusercontent.com";

    private static final class Grant {
        final String userId;
        final String scope;
        /**
         * Every grant lasts exactly 3600 seconds from issue, so expires_in reads 3599 a moment
         * later.
         */
        final long expires = System.currentTimeMillis() + 3600 * 1000L;

        Grant(String userId, String scope) {
            this.userId = userId;
            this.scope = scope;
        }
    }

    private static final Map<String, Grant> grants = new ConcurrentHashMap<String, Grant>();

    public static void start() throws Exception {
        StubServer.route("/oauth2/v1/tokeninfo", GoogleServer::tokenInfo);
        StubServer.start();
    }

    /** Issues a new access token for the user and scope (space-separated scope URLs). */
    public static String issue(String userId, String scope) {
        String token = "ya29." + VoltServer.newToken();
        grants.put(token, new Grant(userId, scope));
        return token;
    }

    private static StubServer.Reply tokenInfo(StubServer.Request request) throws Exception {
        String token = request.query.get("access_token");
        Grant grant = token == null ? null : grants.get(token);
        long left = grant == null ? 0 : (grant.expires - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return new StubServer.Reply().status(400).header("Content-Type", "application/json")
                    .body(new JSONObject().put("error", "invalid_token").put("error_description", "Invalid Value"));
        }
        JSONObject info = new JSONObject().put("issued_to", CLIENT_ID).put("audience", CLIENT_ID);
        // email and verified_email are never sent, though Google's tokeninfo includes them for the
        // email scope.
        if (grant.scope.matches(".*/auth/userinfo\\.(profile|email)\\b.*")) {
            info.put("user_id", grant.userId);
        }
        info.put("scope", grant.scope).put("expires_in", left).put("access_type", "online");
        return new StubServer.Reply().header("Content-Type", "application/json").body(info);
    }
}
