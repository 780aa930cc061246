/*
 * Stand-in for the Play Store's in-app billing service (v3), which a real device serves from the
 * com.android.vending package to the intent com.android.vending.billing.InAppBillingService.BIND.
 * It knows the app's products and their prices, opens a buy screen (a PendingIntent the app starts
 * for result) for a product the user does not own, keeps each bought purchase as owned until it is
 * consumed, and signs each purchase's data with its own RSA key (SHA1withRSA); publicKey() is that
 * key as the game holds it (its "Google key"). It answers unpaid: the buy screen ends as the user's
 * cancel unless the test's own pay(productId) paid for that product first.
 * Test calls: pay(productId) before the buy screen closes; answer() closes the open buy screen and
 * gives its result (deliver it to the payment activity's onActivityResult); owned() lists the
 * products bought and not yet consumed; available(false) answers "billing unavailable" (no store
 * account), consumeFails(true) refuses consumes with an error, dead(true) throws
 * DeadObjectException from every call as a crashed store would.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class BillingService extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ERROR = 6,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** The app's products in the store: price in micros and currency. */
    private static final Map<String, Object[]> products = new HashMap<String, Object[]>();
    static {
        // The store knows only these two products at fixed prices, in micros: 120000000 is 120
        // JPY.
        products.put("gas_001", new Object[] { 120000000L, "JPY" });
        products.put("gas_002", new Object[] { 360000000L, "JPY" });
    }

    private static final KeyPair keys = newKeys();
    private static Application app;
    /** Products paid for by the test, one entry per buy. */
    private static final List<String> payments = new ArrayList<String>();
    /** Owned purchases by token: package, product id, purchase data, signature. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    /** The open buy screen: package, product id, developer payload. */
    private static String[] open;
    private static boolean available, consumeFails, dead;
    private static int orders;

    public static void install(Application application) {
        synchronized (BillingService.class) {
            app = application;
            payments.clear();
            owned.clear();
            open = null;
            available = true;
            consumeFails = false;
            dead = false;
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers the bind in-process with this object, so Stub.asInterface finds it
        // as the binder's local interface.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new BillingService());
    }

    /** The store's public key, Base64 X.509: the game's "Google key". */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The user pays for the next buy of this product. */
    public static synchronized void pay(String productId) {
        payments.add(productId);
    }

    public static synchronized void available(boolean value) {
        available = value;
    }

    public static synchronized void consumeFails(boolean value) {
        consumeFails = value;
    }

    public static synchronized void dead(boolean value) {
        dead = value;
    }

    /** Product ids bought and not yet consumed. */
    public static synchronized List<String> owned() {
        List<String> ids = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            ids.add(purchase[1]);
        }
        return ids;
    }

    /**
     * The open buy screen closes: RESULT_OK with the signed purchase (now owned) when the test paid
     * for its product, else RESULT_CANCELED as the user's cancel.
     */
    public static synchronized ActivityResult answer() throws Exception {
        String[] buy = open;
        if (buy == null) {
            throw new IllegalStateException("no buy screen is open");
        }
        open = null;
        if (!payments.remove(buy[1])) {
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        }
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", String.format("GPA.1234-5678-%04d", ++orders))
                .put("packageName", buy[0]).put("productId", buy[1]).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", buy[2]).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        owned.put(token, new String[] { buy[0], buy[1], data, signature });
        return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        return supported(apiVersion, type);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
            throws RemoteException {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", supported(apiVersion, type));
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            Object[] price = products.get(id);
            if (price != null) {
                // Each detail has only these four fields; the store also sends the formatted
                // price, title and description.
                details.add(json("productId", id, "type", type, "price_amount_micros", price[0], "price_currency_code", price[1]));
            }
        }
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException {
        int code = supported(apiVersion, type);
        if (code == OK && !products.containsKey(sku)) {
            code = ITEM_UNAVAILABLE;
        } else if (code == OK && owned().contains(sku)) {
            code = ITEM_ALREADY_OWNED;
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            open = new String[] { packageName, sku, developerPayload };
            Intent screen = new Intent().setClassName("com.android.vending", "com.android.vending.billing.PurchaseActivity")
                    .putExtra("sku", sku);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", supported(apiVersion, type));
        ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        // continuationToken is ignored: every owned purchase comes in one reply with no
        // INAPP_CONTINUATION_TOKEN, where the store pages long lists.
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(packageName)) {
                items.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        int code = supported(apiVersion, "inapp");
        String[] purchase = owned.get(purchaseToken);
        if (code == OK && consumeFails) {
            return ERROR;
        }
        if (code == OK && (purchase == null || !purchase[0].equals(packageName))) {
            return ITEM_NOT_OWNED;
        }
        if (code == OK) {
            owned.remove(purchaseToken);
        }
        return code;
    }

    private static int supported(int apiVersion, String type) throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
        // Only "inapp" counts as supported; the v3 store also serves "subs" for subscriptions.
        return available && apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    private static String json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
