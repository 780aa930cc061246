/*
 * Handles the button of a delivery-failure dialog. It dismisses that dialog and opens a second,
 * non-cancelable notice whose texts are looked up by resource name in the host package. The
 * notice's only button passes the delivery state it was given on to a ConsumeNoticeListener, which
 * continues the flow: log JSON, pending purchase, delivered and failed items, and result.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

final class CancelDeliverClickListener implements DialogInterface.OnClickListener {
    private DeliverPurchaseTask task;
    private final PendingPurchase request;
    private final PurchaseResult purchaseResult;
    private final String jsonLog;
    private final List<DeliveredItem> successItems;
    private final List<DeliveredItem> failureItems;

    CancelDeliverClickListener(final DeliverPurchaseTask task, final PendingPurchase request,
            final PurchaseResult result, final String jsonLog, final List<DeliveredItem> successItems,
            final List<DeliveredItem> failureItems) {
        this.task = task;
        this.request = request;
        this.purchaseResult = result;
        this.jsonLog = jsonLog;
        this.successItems = successItems;
        this.failureItems = failureItems;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // The manager is read from the task at click time, and its activity supplies the resources
        // and the dialog context.
        final PaymentManager manager = task.manager;
        // Help message
        final String packageName = manager.activity.getPackageName();
        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException, so the host app must define these strings.
        int resId = manager.activity.getResources().getIdentifier("deliver_dialog_title", "string",
                packageName);
        String title = manager.activity.getString(resId);

        resId = manager.activity.getResources().getIdentifier("error_message_item_deliver_cancel",
                "string", packageName);
        String message = manager.activity.getString(resId);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(manager.activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        resId = manager.activity.getResources().getIdentifier("deliver_dialog_ok_button",
                "string", packageName);
        String positiveBtnMsg = manager.activity.getString(resId);
        DialogInterface.OnClickListener listener = new ConsumeNoticeListener(task, jsonLog,
                this.request, successItems, failureItems, purchaseResult);
        // The label comes from the OK-button resource but is placed on the negative button. It is
        // the notice's only button, and setCancelable(false) leaves it as the only way out.
        dialogBuilder.setNegativeButton(positiveBtnMsg, listener);

        dialogBuilder.create().show();
    }
}
