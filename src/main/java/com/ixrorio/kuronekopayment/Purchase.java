/*
 * Public mutable fields holding one store purchase, as parsed by BillingSecurity.parsePurchase,
 * which leaves empty strings and 0 for missing values. Only this package can construct one.
 */
package com.ixrorio.kuronekopayment;

/**
 * One purchase as the store reports it.
 */
public class Purchase {
    public PurchaseState state;
    public String orderId;
    public String productId;
    public String token;
    /**
     * Read as a long from the store JSON; 0 when absent.
     */
    public long purchaseTime;
    public String developerPayload;
    public String packageName;

    Purchase(final PurchaseState state, final String orderId, final String productId,
            final String token, final long purchaseTime, final String developerPayload,
            final String packageName) {
        this.state = state;
        this.orderId = orderId;
        this.productId = productId;
        this.token = token;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.packageName = packageName;
    }
}
