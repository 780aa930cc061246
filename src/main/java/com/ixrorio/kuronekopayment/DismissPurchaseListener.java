/*
 * Final step after a cancelled delivery. On click it closes the notice, queues the JSON log as
 * pending and removes the Integer.MAX_VALUE error-log row that DeliverItemTask wrote. It then
 * sends the stored failure result to the purchase's listener.
 */
package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

final class DismissPurchaseListener implements DialogInterface.OnClickListener {
    private final PurchaseResult result;
    private final String jsonLog;
    private final PendingPurchase purchaseInfo;
    private DeliverItemTask task;

    DismissPurchaseListener(DeliverItemTask task, String jsonLog,
                             PendingPurchase purchaseInfo,
                             PurchaseResult result) {
        this.task = task;
        this.jsonLog = jsonLog;
        this.purchaseInfo = purchaseInfo;
        this.result = result;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.task.owner.addPendingLog(this.jsonLog);
        this.task.owner.database.deleteErrorLog(Integer.MAX_VALUE);
        // The result still carries DELIVER_ITEM_ERROR and the message and exception that
        // DeliverItemTask set.
        this.purchaseInfo.getListener().onPurchase(this.purchaseInfo.getTransactionId(), this.result);
    }
}
