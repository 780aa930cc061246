/*
 * Wraps the store's in-app billing service for PaymentManager. startSetup binds the service, and
 * BillingServiceConnection then fills in service; the query, purchase and consume calls all go
 * through that binder. A purchase runs in two steps: launchPurchaseFlow opens the buy screen from
 * the payment activity, and handleActivityResult takes that activity's result. Both steps report
 * to the manager and finish the payment activity. service and bound are volatile because
 * isRecorded reads them from a task thread while the connection sets service on the main thread.
 */
package com.ixrorio.kuronekopayment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing v3 service for PaymentManager. Responses that end a purchase
 * are handed to the manager.
 */
final class BillingHelper {
    /**
     * Log tag for this helper's debug lines, such as the purchase data logged in
     * handleActivityResult.
     */
    static final String TAG = "KuronekoBilling";

    /**
     * The store's static test product ids. QA buys the first one.
     */
    static String[] testItemIds = {
            "android.test.purchased", "android.test.canceled", "android.test.refunded",
            "android.test.item_unavailable"
    };

    /**
     * Set by BillingServiceConnection while the service is connected, null otherwise.
     */
    volatile IInAppBillingService service;
    /**
     * Used to bind and unbind, and to supply the package name sent with every billing call. The
     * payment activity passed to the purchase methods is a separate object.
     */
    Activity activity;
    private final PaymentManager manager;
    /**
     * Kept so that dispose unbinds the same connection object that was bound.
     */
    private BillingServiceConnection connection;
    /**
     * True only between a successful bindService and the next dispose. Volatile so the polling
     * loop in isRecorded sees changes made on other threads.
     */
    private volatile boolean bound;

    BillingHelper(final Activity activity, final PaymentManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    /**
     * Binds the billing service anew (an earlier binding is released first). The handler, if any,
     * hears the result once the service connects. Returns false when the service cannot be bound;
     * the handler is then never called.
     */
    boolean startSetup(final SetupResultHandler listener) {
        // Releases any earlier binding first, so repeated setups never leave two connections
        // bound.
        dispose();
        connection = new BillingServiceConnection(this, listener);
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false, nothing is bound and dispose will not try to unbind.
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /**
     * Returns null when the store answers with an error or does not know the product.
     */
    SkuDetails getSkuDetails(final String productId) throws RemoteException, JSONException {
        final ArrayList<String> ids = new ArrayList<String>();
        ids.add(productId);
        final Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        // Requires a connected service, because the field is dereferenced directly. Asks with API
        // version 3 for the one product as an in-app item.
        final Bundle details = service.getSkuDetails(3, activity.getPackageName(), "inapp", query);
        // Any nonzero code gives null rather than an exception, e.g. 4 (RESULT_ITEM_UNAVAILABLE).
        if (responseCodeOf(details.get("RESPONSE_CODE")) != 0) {
            return null;
        }
        final ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list != null) {
            // The ids are compared because the list is matched by productId, not taken by
            // position. A malformed entry throws JSONException out of this method.
            for (final String json : list) {
                final SkuDetails sku = new SkuDetails(json);
                if (productId.equals(sku.getProductId())) {
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * Starts the store's buy screen for result on the payment activity. Any other response is
     * reported through the manager and the payment activity finishes.
     */
    void launchPurchaseFlow(final Activity payActivity, final String productId,
            final String payload) {
        try {
            final Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(),
                    productId, "inapp", payload);
            // 0 means the buy intent was issued. Any other code goes to the manager unchanged.
            final int response = responseCodeOf(buyIntentBundle.get("RESPONSE_CODE"));
            if (response == 0) {
                final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The result comes back to the payment activity with this request code. Returning
                // here skips the finish below, so that activity is still open to receive it.
                payActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 708010807,
                        new Intent(), 0, 0, 0);
                return;
            }
            manager.handleBillingResponse(response);
        } catch (RemoteException e) {
            e.printStackTrace();
            manager.handleRemoteException(e);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // The buy screen could not be shown: reported as a general error.
            manager.handleBillingResponse(6);
        }
        // Every failure path reaches this line, so the payment activity never stays open without a
        // buy screen.
        payActivity.finish();
    }

    /**
     * Handles the buy screen's result, then finishes the payment activity. A cancel counts as
     * response 1; an OK result without purchase data or signature as response 6.
     */
    void handleActivityResult(final Activity payActivity, final int resultCode, final Intent data) {
        // Starts as 6 (RESULT_ERROR), so a null data intent becomes an error unless the result
        // code says canceled.
        int response = 6;
        String purchaseData = null;
        String signature = null;
        if (data != null) {
            // Missing extras and a missing code both read as 0 through responseCodeOf.
            response = responseCodeOf(data.getExtras() == null ? null
                    : data.getExtras().get("RESPONSE_CODE"));
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        }

        // Both the activity result and the store's code must be OK. For example, RESULT_OK with
        // code 7 falls to the last branch and reports RESULT_ITEM_ALREADY_OWNED.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData != null && signature != null) {
                DebugLog.logDebug(TAG, "Purchase data: " + purchaseData);
                // Both strings go to the manager unchanged.
                manager.verifyPurchase(purchaseData, signature);
            } else {
                manager.handleBillingResponse(6);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel wins over whatever code the store sent.
            manager.handleBillingResponse(1);
        } else {
            // Reached when resultCode is neither OK nor canceled, or is OK with a nonzero code.
            manager.handleBillingResponse(response);
        }
        payActivity.finish();
    }

    /**
     * The purchase data JSON of every owned item.
     */
    ArrayList<String> getPurchases() throws RemoteException {
        // Passes null as the continuation token, so this reads the first page the store returns.
        final Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
        final ArrayList<String> list = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // Never returns null: a missing list becomes an empty one.
        return list != null ? list : new ArrayList<String>();
    }

    /**
     * Consumes the purchase. True once the store has recorded (consumed) it; false when the
     * service does not connect or the store refuses. Runs on a task thread, also before any
     * purchase has bound the service (the consume logs retried at start): it binds the service
     * then and waits for the connection, which arrives on the main thread.
     */
    boolean isRecorded(final String productId, final String token) {
        // Binds only when nothing is bound yet. An existing binding is reused, whether connected
        // or still connecting.
        if (!bound) {
            startSetup(null);
        }
        try {
            // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all. It stops early
            // once the service connects or the binding is dropped.
            for (int i = 0; i < 100 && bound && service == null; i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the null check below then decides the result.
            e.printStackTrace();
        }
        // Read once into a local, so a dispose on another thread between the check and the call
        // cannot turn it null.
        final IInAppBillingService service = this.service;
        if (service == null) {
            return false;
        }
        try {
            // Only code 0 counts as recorded; any other code returns false.
            return service.consumePurchase(3, activity.getPackageName(), token) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unbinds only when a binding exists, and always clears service. Calling it twice, or before
     * any setup, is therefore allowed.
     */
    void dispose() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    /**
     * The store sends the response code as an Integer or a Long; a missing one means OK.
     */
    private static int responseCodeOf(final Object code) {
        // For example, a missing code gives 0, and a Long 6 gives 6.
        if (code == null) {
            return 0;
        }
        // A value that is not a Number throws ClassCastException.
        return ((Number) code).intValue();
    }
}
