/*
 * Dialog button handler that retries delivery. It dismisses the dialog and starts a fresh
 * DeliverPurchaseTask with the same pending purchase, signed data and signature, because an
 * AsyncTask instance can execute only once.
 */
package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

final class RetryDeliverClickListener implements DialogInterface.OnClickListener {
    private DeliverPurchaseTask task;
    private final PendingPurchase request;
    private final String purchaseData;
    private final String signature;

    RetryDeliverClickListener(final DeliverPurchaseTask task, final PendingPurchase request,
            final String purchaseData, final String signature) {
        this.task = task;
        this.request = request;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Retry deliverItems.
        new DeliverPurchaseTask(task.manager).execute(request, purchaseData, signature);
    }
}
