/*
 * Stand-in for the Volt payment server (a game's server, not rebuilt), deployed at its built-in
 * host (payment-server.example) and at the domain of the game's settings file, on the same paths.
 * For the Volt account that the request proves (through VoltServer) publishpaymentcode issues a
 * fresh payment code for a product the game sells (gas_001, gas_002), answering
 * {"result":1,"paymentcode":...}; paymentResultNotication records each result notification it is
 * sent (host, auid, product, payment code) and accepts it when the code is one it issued to that
 * account.
 * Test calls: refuse(true) refuses every code request (code creation failure); codes (code -> its
 * issue) and notifications show what it issued and got.
 */
package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VoltPaymentServer {
    static final long NOTFOUND_PARAM = 0x80000001L;
    static final long INVALID_PARAM = 0x80000002L;
    static final long CODE_MAKE_FAIL = 0x81000003L;
    static final List<String> PRODUCTS = Arrays.asList("gas_001", "gas_002");

    /** One request as the server got it: host, account, product and payment code. */
    public static final class Payment {
        public final String host;
        public final String auid;
        public final String productId;
        public final String paymentCode;

        Payment(String host, String auid, String productId, String paymentCode) {
            this.host = host;
            this.auid = auid;
            this.productId = productId;
            this.paymentCode = paymentCode;
        }
    }

    public static final Map<String, Payment> codes = new ConcurrentHashMap<String, Payment>();
    public static final List<Payment> notifications = new CopyOnWriteArrayList<Payment>();
    private static volatile boolean refuse;

    public static void start() throws Exception {
        codes.clear();
        notifications.clear();
        refuse = false;
        StubServer.route("/payment/publishpaymentcode.nhn", VoltPaymentServer::publishCode);
        StubServer.route("/payment/paymentResultNotication.nhn", VoltPaymentServer::resultNotification);
        StubServer.start();
    }

    public static void refuse(boolean value) {
        refuse = value;
    }

    private static StubServer.Reply publishCode(StubServer.Request request) throws Exception {
        VoltServer.Account account = VoltServer.authenticate(request);
        if (account == null) {
            return VoltServer.refused(request);
        }
        String productId = request.param("productid");
        if (productId == null || productId.isEmpty()) {
            return VoltServer.result(NOTFOUND_PARAM);
        }
        if (!PRODUCTS.contains(productId)) {
            return VoltServer.result(INVALID_PARAM);
        }
        if (refuse) {
            return VoltServer.result(CODE_MAKE_FAIL);
        }
        Payment code = new Payment(request.host, account.auid, productId, VoltServer.newToken());
        codes.put(code.paymentCode, code);
        return VoltServer.ok(account, new JSONObject().put("result", VoltServer.SUCCESS).put("paymentcode", code.paymentCode));
    }

    private static StubServer.Reply resultNotification(StubServer.Request request) throws Exception {
        VoltServer.Account account = VoltServer.authenticate(request);
        if (account == null) {
            return VoltServer.refused(request);
        }
        Payment notification = new Payment(request.host, account.auid, request.param("productid"), request.param("paymentcode"));
        Payment code = notification.paymentCode == null ? null : codes.get(notification.paymentCode);
        notifications.add(notification);
        return code != null && code.auid.equals(account.auid) ? VoltServer.ok(account, new JSONObject().put("result", VoltServer.SUCCESS))
                : VoltServer.result(INVALID_PARAM);
    }
}
