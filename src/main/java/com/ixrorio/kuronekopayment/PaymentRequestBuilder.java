/*
 * Collects the fields of a PaymentRequest through chained setters; only the item name is required
 * up front. build copies the current values each time, so the builder can be reused. build does no
 * checking; isValid on the result does.
 */
package com.ixrorio.kuronekopayment;

/**
 * Builds a PaymentRequest for one item name.
 */
public class PaymentRequestBuilder {
    private final String itemName;
    private String userId;
    private String description;
    /**
     * Stays false unless setTestMode(true) is called.
     */
    private boolean testMode;

    public PaymentRequestBuilder(final String itemName) {
        this.itemName = itemName;
    }

    public PaymentRequestBuilder setUserId(final String userId) {
        this.userId = userId;
        return this;
    }

    public PaymentRequestBuilder setDescription(final String description) {
        this.description = description;
        return this;
    }

    public PaymentRequestBuilder setTestMode(final boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public PaymentRequest build() {
        return new PaymentRequest(itemName, userId, description, testMode);
    }
}
