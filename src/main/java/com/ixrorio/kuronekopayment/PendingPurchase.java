/*
 * Ties a server transaction id to the request and listener it came from for one purchase. These
 * three are fixed at construction. The store's Purchase is attached later with setPurchase, so
 * getPurchase returns null until then.
 */
package com.ixrorio.kuronekopayment;

/**
 * The purchase in progress. Its transaction id is the game server's trx_seq, which also serves as
 * the consume log's sequence number.
 */
final class PendingPurchase {
    private final String transactionId;
    private final PaymentRequest request;
    private final PurchaseListener listener;
    private Purchase purchase;

    PendingPurchase(final String trxSeq, final PaymentRequest request,
            final PurchaseListener listener) {
        this.transactionId = trxSeq;
        this.request = request;
        this.listener = listener;
    }

    String getTransactionId() {
        return transactionId;
    }

    PaymentRequest getRequest() {
        return request;
    }

    PurchaseListener getListener() {
        return listener;
    }

    Purchase getPurchase() {
        return purchase;
    }

    void setPurchase(final Purchase purchase) {
        this.purchase = purchase;
    }
}
