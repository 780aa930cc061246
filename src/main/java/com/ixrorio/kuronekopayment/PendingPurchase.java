package com.ixrorio.kuronekopayment;

/**
 * The purchase in progress. The product id it reports is the game server's transaction id
 * (trx_seq), which also serves as the consume log's sequence number.
 */
final class PendingPurchase {
    private final String productId;
    private final PaymentRequest request;
    private final PurchaseListener listener;
    private Purchase purchase;

    PendingPurchase(final String trxSeq, final PaymentRequest request,
            final PurchaseListener listener) {
        this.productId = trxSeq;
        this.request = request;
        this.listener = listener;
    }

    String getProductId() {
        return productId;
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
