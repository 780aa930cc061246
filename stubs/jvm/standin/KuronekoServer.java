/*
 * Stand-in for the kuroneko game server (a game's own server, not rebuilt), on its three hosts
 * dev.kuroneko.example, alpha.kuroneko.example and api.kuroneko.example (one per server
 * environment), in the payment library's wire format: form-encoded POSTs answered with JSON whose
 * "result" is 1 on success. /transaction issues a transaction id (trx_seq) for a product, game and
 * user; /deliver delivers a store purchase only when its signature checks out against the billing
 * stand-in's key, its payload's first field is a transaction this server issued for that product
 * and that transaction was not delivered yet; /errorlog stores the app's error logs.
 * Test calls: down(true) makes it fail every request (HTTP 503) as an unreachable server would,
 * keeping each refused request in refused; transactions, logs and refused show what it got.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class KuronekoServer {
    static final List<String> HOSTS = Arrays.asList("dev.kuroneko.example", "alpha.kuroneko.example", "api.kuroneko.example");

    /** One issued transaction: the host that issued it, the request's fields and, once delivered, the order. */
    public static final class Transaction {
        public final String trxSeq;
        public final String host;
        public final Map<String, String> form;
        public volatile String orderId;

        Transaction(String trxSeq, String host, Map<String, String> form) {
            this.trxSeq = trxSeq;
            this.host = host;
            this.form = form;
        }
    }

    public static final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();
    public static final List<String> logs = new CopyOnWriteArrayList<String>();
    public static final List<StubServer.Request> refused = new CopyOnWriteArrayList<StubServer.Request>();
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private static volatile boolean down;

    public static void start() throws Exception {
        transactions.clear();
        logs.clear();
        refused.clear();
        down = false;
        StubServer.route("/transaction", request -> serve(request, KuronekoServer::transaction));
        StubServer.route("/deliver", request -> serve(request, KuronekoServer::deliver));
        StubServer.route("/errorlog", request -> serve(request, KuronekoServer::errorLog));
        StubServer.start();
    }

    public static void down(boolean value) {
        down = value;
    }

    private static StubServer.Reply serve(StubServer.Request request, StubServer.Handler handler) throws Exception {
        if (!HOSTS.contains(request.host)) {
            return new StubServer.Reply().status(404);
        }
        if (down) {
            refused.add(request);
            return new StubServer.Reply().status(503);
        }
        return handler.handle(request);
    }

    private static StubServer.Reply transaction(StubServer.Request request) throws Exception {
        for (String field : new String[] { "prod_id", "game_id", "user_id" }) {
            if (request.form.get(field) == null || request.form.get(field).isEmpty()) {
                return reply(new JSONObject().put("result", 0));
            }
        }
        Transaction transaction = new Transaction(String.valueOf(sequence.incrementAndGet()), request.host, request.form);
        transactions.put(transaction.trxSeq, transaction);
        return reply(new JSONObject().put("result", 1).put("trx_seq", transaction.trxSeq));
    }

    private static StubServer.Reply deliver(StubServer.Request request) throws Exception {
        String data = request.form.get("purchase_data");
        JSONObject purchase = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        Transaction transaction = transactions.get(String.valueOf(request.form.get("trx_seq")));
        String payload = purchase.optString("developerPayload");
        boolean valid = transaction != null && transaction.orderId == null && verify(data, request.form.get("signature"))
                && payload.split(",")[0].equals(transaction.trxSeq) && purchase.optInt("purchaseState", -1) == 0
                && purchase.optString("productId").equals(transaction.form.get("prod_id"));
        JSONObject item = new JSONObject().put("order_id", purchase.optString("orderId"));
        if (!valid) {
            return reply(new JSONObject().put("result", 0).put("success", new JSONArray())
                    .put("failure", new JSONArray().put(item.put("gs_response", "not delivered"))));
        }
        transaction.orderId = purchase.optString("orderId");
        String delivered = new JSONObject().put("trx_seq", transaction.trxSeq).put("item", transaction.form.get("prod_id"))
                .put("user_id", transaction.form.get("user_id")).toString();
        return reply(new JSONObject().put("result", 1).put("success", new JSONArray().put(item.put("gs_response", delivered)))
                .put("failure", new JSONArray()));
    }

    private static StubServer.Reply errorLog(StubServer.Request request) throws Exception {
        String log = request.form.get("log");
        if (log == null || log.isEmpty()) {
            return reply(new JSONObject().put("result", 0));
        }
        logs.add(log);
        return reply(new JSONObject().put("result", 1));
    }

    private static boolean verify(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(BillingService.publicKey()))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static StubServer.Reply reply(JSONObject json) {
        return new StubServer.Reply().body(json);
    }
}
