/*
 * Reports a successful delivery to the pending purchase's listener with a RESULT_OK result, when
 * posted to the UI thread.
 */
package com.ixrorio.kuronekopayment;

import java.util.List;

final class DeliverSuccessRunnable implements Runnable {
    private DeliverItemTask task;
    private final PendingPurchase purchaseInfo;
    private final List<DeliveredItem> items;
    
    DeliverSuccessRunnable(DeliverItemTask task,
            List<DeliveredItem> items, PendingPurchase purchaseInfo) {
        this.task = task;
        this.items = items;
        this.purchaseInfo = purchaseInfo;
    }
    
    /**
     * Runs on the UI thread. Only the first delivered item's response becomes the signed data; an
     * empty list leaves it unset.
     */
    public final void run() {
        final PurchaseResult result = new PurchaseResult(ResultCode.RESULT_OK);
        if (this.items.size() > 0) {
            result.setSignedData(this.items.get(0).gsResponseString);
        }
        // The Purchase is built here, not read from the store. It has state PURCHASED, empty
        // strings in the second and fourth arguments, the request's item name and user id, the
        // current time and the host package name.
        result.setPurchase((new Purchase(PurchaseState.PURCHASED, "", this.purchaseInfo.getRequest().getItemName(), "", System.currentTimeMillis(), this.purchaseInfo.getRequest().getUserId(), this.task.owner.activity.getPackageName())));
        this.purchaseInfo.getListener().onPurchase(this.purchaseInfo.getTransactionId(), result);
    }
}
