package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

/**
 * Starts a new delivery task, because an AsyncTask cannot be executed twice.
 */
final class RetryDeliverClickListener implements DialogInterface.OnClickListener {
    private DeliverPurchaseTask task;
    private final PendingPurchase request;
    private final String token;
    private final String seqNo;

    /**
     * The fields named token and seqNo hold the signed data and signature from DeliverPurchaseTask,
     * passed back in the same order.
     */
    RetryDeliverClickListener(final DeliverPurchaseTask task, final PendingPurchase request,
            final String token, final String seqNo) {
        this.task = task;
        this.request = request;
        this.token = token;
        this.seqNo = seqNo;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Retry deliverItems.
        DeliverPurchaseTask deliverPurchaseTask = new DeliverPurchaseTask(task.manager);
        deliverPurchaseTask.execute(request, token, seqNo);
    }
}
