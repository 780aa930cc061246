/*
 * Stand-in for the Volt account server (a game's server, not rebuilt). It keeps accounts in memory
 * by auid with their device id, the device's public key, a fresh RSA key pair of its own (the
 * "server public key") and the nonce that the next request must prove. Requests come as the app
 * sends them: the query values as request headers, the rest as the form body. Every reply is HTTP
 * 200 with the result code in the "result" header; a successful reply also carries the next nonce
 * in "encode-nonce-data". It also issues transfer codes (each for one account, until it expires or
 * is used), moves an account to the device that sends a code, links an account to an OAuth code
 * (the _ex paths), answers the app version check against the versions it holds, and numbers the
 * inquiries it receives.
 */
package standin;

import org.json.JSONObject;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class VoltServer {
    static final long SUCCESS = 1;
    static final long EQUAL_VERSION = 0x20000001L;
    static final long FORCE_VERSIONUP = 0x20000002L;
    static final long MESSAGE_VERSIONUP = 0x20000003L;
    static final long NOTFOUND_PARAM = 0x80000001L;
    static final long DEVICE_MISMATCH = 0x80000005L;
    static final long NOTFOUND_USER = 0x81000001L;
    static final long NONCEAUTH_FAIL = 0x81000002L;
    static final long CODE_EXPIRATION = 0x81000004L;
    static final long CAN_NOT_MOVE = 0x81000007L;
    static final long ALREADY_MIGRATED = 0x81000008L;
    static final long OAUTH_ANOTHER_TERMINAL = 0x81000009L;
    static final long OAUTH_SAME_TERMINAL = 0x81000010L;
    static final long CODE_LIFETIME_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static final class Account {
        public final String auid;
        public String deviceUid;
        public String devicePublicKey;
        final KeyPair serverKeys;
        public String nonce;

        Account(String auid, String deviceUid, String devicePublicKey) throws Exception {
            this.auid = auid;
            this.deviceUid = deviceUid;
            this.devicePublicKey = devicePublicKey;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            this.serverKeys = generator.generateKeyPair();
            this.nonce = newToken();
        }

        public String serverPublicKey() {
            return Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded());
        }

        JSONObject authdata() throws Exception {
            return new JSONObject().put("auid", auid).put("serverpublickey", serverPublicKey()).put("nonce", nonce);
        }
    }

    /** A transfer code: the account it moves, until when, and whether it was used. */
    static final class Transfer {
        final String auid;
        final long expiry;
        boolean used;

        Transfer(String auid, long expiry) {
            this.auid = auid;
            this.expiry = expiry;
        }
    }

    static final SecureRandom random = new SecureRandom();
    public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    static final Map<String, Transfer> codes = new ConcurrentHashMap<String, Transfer>();
    /** OAuth links: inherit type and OAuth code to auid. */
    static final Map<String, String> links = new ConcurrentHashMap<String, String>();
    static final List<String> inquiries = new ArrayList<String>();
    /** The last request received on each path. */
    public static final Map<String, StubServer.Request> last = new ConcurrentHashMap<String, StubServer.Request>();

    /** The latest app version (older ones are told to update) and the oldest one still allowed. */
    public static volatile String latestVersion = "1.0.0";
    public static volatile String requiredVersion = "1.0.0";
    public static volatile String storeUrl = "market://details?id=jp.elvoro.SJDAMEPRI";

    public static void start() throws Exception {
        route("/core/createuser.nhn", VoltServer::createUser);
        route("/core/auth.nhn", request -> {
            Account account = authenticate(request);
            return account == null ? refused(request) : ok(account, new JSONObject().put("result", SUCCESS));
        });
        route("/core/publishcode.nhn", VoltServer::publishCode);
        route("/core/publishcodeex.nhn", VoltServer::publishCode);
        route("/core/migration.nhn", VoltServer::migrate);
        route("/core/migrationex.nhn", VoltServer::migrate);
        route("/core/appversioncheck.nhn", VoltServer::checkVersion);
        route("/core/inquiry.nhn", VoltServer::inquiry);
        StubServer.start();
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(path, request -> {
            last.put(path, request);
            return handler.handle(request);
        });
    }

    static String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static StubServer.Reply createUser(StubServer.Request request) throws Exception {
        String deviceUid = request.param("deviceuid");
        String devicePublicKey = request.param("device-pubkey");
        if (deviceUid == null || deviceUid.isEmpty() || devicePublicKey == null || devicePublicKey.isEmpty()) {
            return result(NOTFOUND_PARAM);
        }
        Account account = new Account(newToken(), deviceUid, devicePublicKey);
        accounts.put(account.auid, account);
        return ok(account, new JSONObject().put("result", SUCCESS).put("authdata", account.authdata()));
    }

    /** A transfer code for the account; on the _ex path the account is also linked to the OAuth code. */
    private static StubServer.Reply publishCode(StubServer.Request request) throws Exception {
        Account account = authenticate(request);
        if (account == null) {
            return refused(request);
        }
        if (request.path.endsWith("ex.nhn")) {
            String oauthCode = request.param("oauthcode");
            if (oauthCode == null || oauthCode.isEmpty()) {
                return result(NOTFOUND_PARAM);
            }
            String linked = links.putIfAbsent(request.param("inherittype") + ":" + oauthCode, account.auid);
            if (linked != null && !linked.equals(account.auid)) {
                return result(OAUTH_ANOTHER_TERMINAL);
            }
        }
        codes.values().removeIf(t -> t.auid.equals(account.auid));
        String code;
        do {
            code = String.format("%010d", random.nextInt(Integer.MAX_VALUE));
        } while (codes.containsKey(code));
        Transfer transfer = new Transfer(account.auid, System.currentTimeMillis() + CODE_LIFETIME_MILLIS);
        codes.put(code, transfer);
        return ok(account, new JSONObject().put("result", SUCCESS).put("migrationcode", code)
                .put("expirationdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(transfer.expiry))));
    }

    /**
     * Moves the account behind a transfer code it issued (or, on the _ex path, the account linked to
     * the OAuth code) to the device that sends it, with that device's public key.
     */
    private static synchronized StubServer.Reply migrate(StubServer.Request request) throws Exception {
        String deviceUid = request.param("deviceuid");
        String devicePublicKey = request.param("devicepubkey");
        if (deviceUid == null || deviceUid.isEmpty() || devicePublicKey == null || devicePublicKey.isEmpty()) {
            return result(NOTFOUND_PARAM);
        }
        Account account;
        if (request.path.endsWith("ex.nhn")) {
            String auid = links.get(request.param("inherittype") + ":" + request.param("oauthmigcode"));
            account = auid == null ? null : accounts.get(auid);
            if (account == null) {
                return result(CAN_NOT_MOVE);
            }
            if (account.deviceUid.equals(deviceUid)) {
                return result(OAUTH_SAME_TERMINAL);
            }
        } else {
            String code = request.param("migrationcode");
            Transfer transfer = code == null ? null : codes.get(code);
            if (transfer == null) {
                return result(CAN_NOT_MOVE);
            }
            if (transfer.used) {
                return result(ALREADY_MIGRATED);
            }
            if (System.currentTimeMillis() > transfer.expiry) {
                return result(CODE_EXPIRATION);
            }
            transfer.used = true;
            account = accounts.get(transfer.auid);
        }
        account.deviceUid = deviceUid;
        account.devicePublicKey = devicePublicKey;
        return ok(account, new JSONObject().put("result", SUCCESS).put("authdata", account.authdata()));
    }

    /**
     * Flag 1 for the latest version, 2 for an older one, 3 for one older than the required version,
     * in JSON over several lines.
     */
    private static StubServer.Reply checkVersion(StubServer.Request request) throws Exception {
        String version = request.param("appversion");
        if (version == null || version.isEmpty()) {
            return result(NOTFOUND_PARAM);
        }
        int flag = compare(version, requiredVersion) < 0 ? 3 : compare(version, latestVersion) < 0 ? 2 : 1;
        return new StubServer.Reply().header("result", flag == 3 ? FORCE_VERSIONUP : flag == 2 ? MESSAGE_VERSIONUP : EQUAL_VERSION)
                .body(new JSONObject().put("versiondata", new JSONObject().put("updateflag", flag).put("storeurl", storeUrl)).toString(2));
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Keeps the inquiry's text and answers the number it gets. */
    private static StubServer.Reply inquiry(StubServer.Request request) throws Exception {
        Account account = authenticate(request);
        if (account == null) {
            return refused(request);
        }
        String text = request.param("text");
        if (text == null || text.isEmpty()) {
            return result(NOTFOUND_PARAM);
        }
        int number;
        synchronized (inquiries) {
            inquiries.add(account.auid + ": " + text);
            number = inquiries.size();
        }
        return ok(account, new JSONObject().put("result", SUCCESS).put("inquiryno", number));
    }

    /**
     * The account whose auid, device id and nonce the request proves, or null. The nonce comes as
     * the device's private-key encryption of it, in Base64, encrypted again with the account's
     * server public key, as "encode-nonce-data" (or "encodenonce" in the form of an inquiry).
     */
    static Account authenticate(StubServer.Request request) {
        Account account = request.param("auid") == null ? null : accounts.get(request.param("auid"));
        if (account == null || !account.deviceUid.equals(request.param("deviceuid"))) {
            return null;
        }
        String sent = request.param("encode-nonce-data") != null ? request.param("encode-nonce-data") : request.param("encodenonce");
        try {
            byte[] inner = decrypt(account.serverKeys.getPrivate(), Base64.getDecoder().decode(sent));
            Key deviceKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(account.devicePublicKey)));
            String nonce = new String(decrypt(deviceKey, Base64.getDecoder().decode(new String(inner, "UTF-8"))), "UTF-8");
            return nonce.equals(account.nonce) ? account : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decrypt(Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** Why authenticate refused the request, as the result code. */
    static StubServer.Reply refused(StubServer.Request request) {
        Account account = request.param("auid") == null ? null : accounts.get(request.param("auid"));
        if (account == null) {
            return result(NOTFOUND_USER);
        }
        return result(account.deviceUid.equals(request.param("deviceuid")) ? NONCEAUTH_FAIL : DEVICE_MISMATCH);
    }

    /** A successful reply: the next nonce for the account, and the JSON body. */
    static StubServer.Reply ok(Account account, JSONObject body) {
        account.nonce = newToken();
        if (body.has("authdata")) {
            try {
                body.getJSONObject("authdata").put("nonce", account.nonce);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return new StubServer.Reply().header("result", SUCCESS).header("encode-nonce-data", account.nonce).body(body);
    }

    static StubServer.Reply result(long code) {
        return new StubServer.Reply().header("result", code).body("{\"result\":" + code + "}");
    }
}
