/*
 * A callback that receives each purchase's outcome along with the transaction id it belongs to.
 */
package com.ixrorio.kuronekopayment;

/**
 * Receives the outcome of a purchase request.
 */
public interface PurchaseListener {
    void onPurchase(String transactionId, PurchaseResult result);
}
