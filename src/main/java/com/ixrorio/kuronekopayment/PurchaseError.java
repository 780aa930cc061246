/*
 * A plain holder filled in on failure paths. DeliverPurchaseTask sets the exception when the
 * delivery call throws, and sets the message on any delivery failure. Both fields stay null until
 * set.
 */
package com.ixrorio.kuronekopayment;

/**
 * The message shown for a failed purchase and the exception behind it, if any.
 */
public class PurchaseError {
    private String message;
    private Exception exception;

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }
}
