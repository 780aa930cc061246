package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

/**
 * Starts a new delivery task, because an AsyncTask cannot be executed twice.
 */
final class RetryDeliverClickListener implements DialogInterface.OnClickListener {
    private DeliverItemTask2 task;
    private final PendingPurchase request;
    private final String token;
    private final String seqNo;

    /**
     * The fields named token and seqNo hold the signed data and signature from DeliverItemTask2,
     * passed back in the same order.
     */
    RetryDeliverClickListener(final DeliverItemTask2 task, final PendingPurchase request,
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
        DeliverItemTask2 deliverItemTask2 = new DeliverItemTask2(task.manager);
        deliverItemTask2.execute(request, token, seqNo);
    }
}
