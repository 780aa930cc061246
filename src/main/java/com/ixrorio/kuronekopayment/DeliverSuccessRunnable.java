package com.ixrorio.kuronekopayment;

import java.util.List;

final class DeliverSuccessRunnable implements Runnable {
    private DeliverItemTask task;
    private final PendingPurchase purchaseInfo;
    private final List items;
    
    DeliverSuccessRunnable(DeliverItemTask task,
            List items, PendingPurchase purchaseInfo) {
        this.task = task;
        this.items = items;
        this.purchaseInfo = purchaseInfo;
    }
    
    /**
     * Runs on the UI thread. Only the first delivered item's response becomes the receipt; an
     * empty list leaves the receipt unset.
     */
    public final void run() {
        final PurchaseResult result = new PurchaseResult(ResultCode.RESULT_OK);
        if (this.items.size() > 0) {
            result.setReceipt((String)((DeliveredItem)this.items.get(0)).gsResponseString);
        }
        // The purchase record is built locally, stamped with the current time, and has two fields
        // left as empty strings.
        result.setPurchase((new Purchase(PurchaseState.PURCHASED, "", this.purchaseInfo.getRequest().getItemName(), "", System.currentTimeMillis(), this.purchaseInfo.getRequest().getUserId(), this.task.owner.activity.getPackageName())));
        this.purchaseInfo.getListener().onPurchase(this.purchaseInfo.getProductId(), result);
    }
}
