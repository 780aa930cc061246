/*
 * Runs the game server's delivery call for a store purchase on a background thread, then turns the
 * outcome into UI work. On success it posts a PurchaseVerifiedRunnable with the delivered items.
 * On failure it stores an error log and posts a dialog: retry resends the same data through
 * RetryDeliverClickListener, and cancel hands the shared result, log and item lists to
 * CancelDeliverClickListener. All UI work goes through runOnUiThread because doInBackground runs
 * off the UI thread.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Params are a PendingPurchase, signed data and signature. On success the listener is notified on
 * the UI thread; on failure an error log is stored and a retry/cancel dialog is shown.
 */
final class DeliverPurchaseTask extends AsyncTask<Object, Void, Void> {
    /**
     * Supplies the activity, string resources, database and log JSON for both paths.
     */
    PaymentManager manager;

    DeliverPurchaseTask(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Void doInBackground(final Object... params) {
        // The params must come in this order with these types; otherwise a ClassCastException is
        // thrown before any server call.
        PendingPurchase pendingPurchase = (PendingPurchase) params[0];
        String purchaseData = (String) params[1];
        String dataSignature = (String) params[2];
        DeliveryResult result = null;

        // Built up front so the failure log and the cancel listener share one result. Any delivery
        // exception is kept in its error.
        PurchaseResult directResponse = new PurchaseResult(ResultCode.DELIVER_ITEM_ERROR);
        PurchaseError error = new PurchaseError();
        directResponse.setError(error);

        try {

            /*
             * 지급 API 호출
             */
            result = PaymentManager.apiClient.deliverItems(pendingPurchase
                    .getTransactionId(), purchaseData, dataSignature);

        } catch (Exception e) {
            // Catching Exception covers IO, JSON and runtime failures alike. Each is kept on the
            // shared error.
            e.printStackTrace();
            error.setException(e);
        }

        // A null result (the call threw) and an unsuccessful result both take the failure path.
        if (result != null && result.success) {
            // Only the delivered orders are passed on; failureItems are not used on success.
            final List<DeliveredItem> deliveries = result.successItems;
            final Purchase purchase = pendingPurchase.getPurchase();

            manager.activity.runOnUiThread(new PurchaseVerifiedRunnable(this, purchase,
                    pendingPurchase, deliveries));

        } else {
            // DeliverItem Failed
            error.setMessage(manager.getResourceString("error_message_item_deliver"));

            // The same jsonLog text is stored below and handed to the cancel listener.
            String jsonLog = manager.buildLogJson(pendingPurchase.getTransactionId(),
                    pendingPurchase.getRequest(), directResponse);

            // The fixed id Integer.MAX_VALUE keeps one stored delivery error log, always the
            // latest, apart from the counted ids that release() uses.
            manager.database.deleteErrorLog(Integer.MAX_VALUE);
            manager.database.insertErrorLog(Integer.MAX_VALUE, jsonLog);

            final String packageName = manager.activity.getPackageName();
            // getIdentifier returns 0 for a missing name, and getString(0) then throws. Every
            // dialog string must therefore exist in the app's resources.
            int resId = manager.activity.getResources().getIdentifier("deliver_dialog_title",
                    "string", packageName);
            String title = manager.activity.getString(resId);

            resId = manager.activity.getResources().getIdentifier("deliver_dialog_message",
                    "string", packageName);
            String message = manager.activity.getString(resId);

            // The builder is prepared here but shown through runOnUiThread, because this runs off
            // the UI thread.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(manager.activity);
            // Not cancelable, so the dialog closes only through the retry or cancel button.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);

            // retry deliver
            resId = manager.activity.getResources().getIdentifier("deliver_dialog_retry_button",
                    "string", packageName);
            // Retry sends the same signed data and signature again.
            dialogBuilder.setPositiveButton(manager.activity.getString(resId),
                    new RetryDeliverClickListener(this, pendingPurchase, purchaseData, dataSignature));

            // refund or consume
            resId = manager.activity.getResources().getIdentifier("deliver_dialog_cancel_button",
                    "string", packageName);
            String negativeBtnMsg = manager.activity.getString(resId);
            // 지급 요청 자체가 실패한 경우 result 가 없다
            List<DeliveredItem> successItems = result != null ? result.successItems
                    : new ArrayList<DeliveredItem>();
            // Empty lists stand in when the call threw and there is no result.
            List<DeliveredItem> failureItems = result != null ? result.failureItems
                    : new ArrayList<DeliveredItem>();
            // The cancel listener receives the shared result and log together with both item
            // lists.
            dialogBuilder.setNegativeButton(negativeBtnMsg,
                    new CancelDeliverClickListener(this, pendingPurchase, directResponse,
                            jsonLog, successItems, failureItems));

            // Dialogs must be shown on the UI thread.
            manager.activity.runOnUiThread(new ShowPurchaseDialogRunnable(this, dialogBuilder));
        }

        // All outcomes leave through the posted runnables, so there is nothing to return.
        return null;
    }
}
