/*
 * Acknowledges a delivery notice. On click it queues the JSON log as pending, clears the stored
 * error log, logs which delivered and failed items match the current purchase, and reports to the
 * purchase's listener. Either item list may be null and is then skipped. For a matching failed
 * item, the first field is stripped from the purchase's developer payload and the purchase is
 * attached to the result before the listener is called.
 */
package com.ixrorio.kuronekopayment;

import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class ConsumeNoticeListener implements DialogInterface.OnClickListener {
    private final PurchaseResult result;
    private final String jsonLog;
    private final PendingPurchase purchaseInfo;
    private final List<DeliveredItem> deliveredItems;
    private final List<DeliveredItem> failedItems;
    private DeliverPurchaseTask task;
    
    ConsumeNoticeListener(DeliverPurchaseTask task, String jsonLog, PendingPurchase purchaseInfo, List<DeliveredItem> deliveredItems, List<DeliveredItem> failedItems, PurchaseResult result) {
        this.task = task;
        this.jsonLog = jsonLog;
        this.purchaseInfo = purchaseInfo;
        this.deliveredItems = deliveredItems;
        this.failedItems = failedItems;
        this.result = result;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
        // The log is handed to the manager's pending logs before the error-log row below is
        // removed.
        this.task.manager.addPendingLog(this.jsonLog);
        
        // Removes the error log row kept under the fixed id Integer.MAX_VALUE, the same id
        // DeliverItemTask writes to.
        this.task.manager.database.deleteErrorLog(Integer.MAX_VALUE);
        
        Purchase purchase = this.purchaseInfo.getPurchase();
        
        // first field of the developer payload
        String transactionId = CsvUtils.firstField(purchase.developerPayload);
        // The transaction-id test does not depend on the item, so it gives the same answer for
        // every entry. Each entry whose orderId equals the purchase's orderId then logs one line.
        if (this.deliveredItems != null) {
            Iterator<DeliveredItem> dit = this.deliveredItems.iterator();

            while (dit.hasNext()) {
                DeliveredItem item = dit.next();
                // This loop only logs. An order matches when its orderId is equal and the
                // payload's first field equals the pending transaction id.
                if ((purchase.orderId.equals(item.orderId))
                        && (this.purchaseInfo.getTransactionId().equals(transactionId))) {
                    
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    DebugLog.logDebug("KuronekoPayment", "Notice: orderId:" +purchase.orderId + " is delivered successfully at " + sdf.format(new Date(purchase.purchaseTime)));
                }
            }
        }
        
        if (this.failedItems != null) {
            for (Iterator<DeliveredItem> fit = this.failedItems.iterator(); fit.hasNext();) {
            	DeliveredItem item = fit.next();
                if ((purchase.orderId.equals(item.orderId))
                        && (this.purchaseInfo.getTransactionId().equals(transactionId))) {
                  //add log
                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    DebugLog.logDebug("KuronekoPayment", "Notice: orderId:" +purchase.orderId + " is delivered unsuccessfully at " + sdf.format(new Date(purchase.purchaseTime)));
                    // This mutates the shared Purchase. TransactionRunnable builds the payload as
                    // appendField(trxSeq, userId), so a payload of trxSeq T then user id U keeps
                    // only U. transactionId was read once before the loops, so a second matching
                    // entry would strip another field.
                    purchase.developerPayload = CsvUtils.restAfterFirstField(purchase.developerPayload);
                    DebugLog.logDebug("KuronekoPayment", "Notice: developerPayload:" +purchase.developerPayload);
                    
                    // The purchase is attached only when a failed item matched; otherwise the
                    // result goes to the listener as it was constructed.
                    result.setPurchase(purchase);
                }
            }
        }
        // The listener is called exactly once per click, whether or not any item matched.
        this.purchaseInfo.getListener().onPurchase(this.purchaseInfo.getTransactionId(), this.result);
    }
}
