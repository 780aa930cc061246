/*
 * Reports a delivered purchase to the pending purchase's listener. It splits the payload into the
 * transaction-id field and the rest, and logs a notice when that field differs from the request's
 * transaction id. It still reports RESULT_OK. The signed data of the delivery whose orderId
 * matches the purchase goes into the result; without a match the result carries no signed data.
 */
package com.ixrorio.kuronekopayment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class PurchaseVerifiedRunnable implements Runnable {
    private final Purchase purchase;
    private final PendingPurchase request;
    private final List<DeliveredItem> deliveries;

    PurchaseVerifiedRunnable(final DeliverPurchaseTask task, final Purchase purchase,
            final PendingPurchase request, final List<DeliveredItem> deliveries) {
        this.purchase = purchase;
        this.request = request;
        this.deliveries = deliveries;
    }

    @Override
    public final void run() {
        String payload = this.purchase.developerPayload;
        // The first CSV field is compared with the request's transaction id. The rest becomes the
        // payload the caller sees.
        String transactionId = CsvUtils.firstField(payload);
        String developerPayload =  CsvUtils.restAfterFirstField(payload);
        this.purchase.developerPayload = developerPayload;
        // A mismatch only produces a notice; the success report below still runs.
        if (!request.getTransactionId().equals(transactionId)) {
            // purchaseTime is read as epoch milliseconds for the notice's date.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            DebugLog.logDebug("KuronekoPayment", "Notice: orderId:" + this.purchase.orderId + " was not confirmed at "
                            + dateFormat.format(new Date(this.purchase.purchaseTime)));
        }

        // Without a listener nothing is reported.
        if (request.getListener() != null) {
            PurchaseResult result = new PurchaseResult(ResultCode.RESULT_OK);

            // The first delivery with a matching orderId is used, and later ones are not checked.
            Iterator<DeliveredItem> iterator = deliveries.iterator();
            while (iterator.hasNext()) {
                DeliveredItem delivery = iterator.next();
                if (this.purchase.orderId.equals(delivery.orderId)) {
                    result.setSignedData(delivery.gsResponseString);
                    
                    this.purchase.developerPayload =  CsvUtils.restAfterFirstField(this.purchase.developerPayload);
                    break;
                }
            }

            DebugLog.logDebug("KuronekoPayment", "Notice: developerPayload:" + this.purchase.developerPayload);
            result.setPurchase(this.purchase);
            request.getListener().onPurchase(request.getTransactionId(), result);
        }
    }
}
