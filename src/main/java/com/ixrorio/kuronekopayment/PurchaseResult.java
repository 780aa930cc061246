/*
 * The result code is fixed at construction. Purchase, signed data and error are set afterwards
 * through package private setters, so only this package fills them in. For example,
 * DeliverPurchaseTask creates one with DELIVER_ITEM_ERROR and attaches the PurchaseError before
 * the server call.
 */
package com.ixrorio.kuronekopayment;

/**
 * The outcome handed to PurchaseListener, with the game server's response as the signed data.
 */
public class PurchaseResult {
    private final ResultCode resultCode;
    private Purchase purchase;
    private String signedData;
    private PurchaseError error;

    PurchaseResult(final ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    void setPurchase(final Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSignedData() {
        return signedData;
    }

    void setSignedData(final String signedData) {
        this.signedData = signedData;
    }

    public PurchaseError getError() {
        return error;
    }

    void setError(final PurchaseError error) {
        this.error = error;
    }
}
