/*
 * Stand-in for the Volt account server (a game's server, not rebuilt). It keeps accounts in memory
 * by auid with their device id, the device's public key, a fresh RSA key pair of its own (the
 * "server public key") and the nonce that the next request must prove. Requests come as the app
 * sends them: the query values as request headers, the rest as the form body. Every reply is HTTP
 * 200 with the result code in the "result" header; a successful reply also carries the next nonce
 * in "encode-nonce-data".
 */
package standin;

import org.json.JSONObject;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class VoltServer {
    static final long SUCCESS = 1;
    static final long DEVICE_MISMATCH = 0x80000005L;
    static final long NOTFOUND_USER = 0x81000001L;
    static final long NONCEAUTH_FAIL = 0x81000002L;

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

    static final SecureRandom random = new SecureRandom();
    public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

    public static void start() throws Exception {
        StubServer.route("/core/createuser.nhn", VoltServer::createUser);
        StubServer.route("/core/auth.nhn", request -> {
            Account account = authenticate(request);
            return account == null ? refused(request) : ok(account, new JSONObject().put("result", SUCCESS));
        });
        StubServer.start();
    }

    static String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static StubServer.Reply createUser(StubServer.Request request) throws Exception {
        String deviceUid = request.param("deviceuid");
        String devicePublicKey = request.param("device-pubkey");
        if (deviceUid == null || deviceUid.isEmpty() || devicePublicKey == null || devicePublicKey.isEmpty()) {
            return result(0x80000001L);
        }
        Account account = new Account(newToken(), deviceUid, devicePublicKey);
        accounts.put(account.auid, account);
        return ok(account, new JSONObject().put("result", SUCCESS).put("authdata", account.authdata()));
    }

    /**
     * The account whose auid, device id and nonce the request proves, or null. The nonce comes as
     * the device's private-key encryption of it, in Base64, encrypted again with the account's
     * server public key.
     */
    static Account authenticate(StubServer.Request request) {
        Account account = request.param("auid") == null ? null : accounts.get(request.param("auid"));
        if (account == null || !account.deviceUid.equals(request.param("deviceuid"))) {
            return null;
        }
        try {
            byte[] inner = decrypt(account.serverKeys.getPrivate(),
                    Base64.getDecoder().decode(request.param("encode-nonce-data")));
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
