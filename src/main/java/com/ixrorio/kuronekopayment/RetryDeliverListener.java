/*
 * Retry button of the delivery-failure dialog: it closes the dialog and runs a new DeliverItemTask
 * for the same owner and pending purchase.
 */
package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

final class RetryDeliverListener implements DialogInterface.OnClickListener {

    private final PendingPurchase purchaseInfo;
    private DeliverItemTask task;

    RetryDeliverListener(DeliverItemTask task, PendingPurchase purchaseInfo) {
        this.task = task;
        this.purchaseInfo = purchaseInfo;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // A new task is created because an AsyncTask instance can be executed only once.
        new DeliverItemTask(this.task.owner).execute(purchaseInfo);
    }
}
