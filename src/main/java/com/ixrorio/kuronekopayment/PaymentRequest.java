/*
 * Describes one purchase immutably: the item name, user id, description and a test mode flag. The
 * constructor is package private, so requests are built through PaymentRequestBuilder. isValid
 * checks the two fields a request needs before it is used.
 */
package com.ixrorio.kuronekopayment;

/**
 * One item to buy. Built with PaymentRequestBuilder.
 */
public class PaymentRequest {
    private final String itemName;
    private final String userId;
    private final String description;
    private final boolean testMode;

    PaymentRequest(final String itemName, final String userId, final String description,
            final boolean testMode) {
        this.itemName = itemName;
        this.userId = userId;
        this.description = description;
        this.testMode = testMode;
    }

    public String getItemName() {
        return itemName;
    }

    String getUserId() {
        return userId;
    }

    String getDescription() {
        return description;
    }

    boolean isTestMode() {
        return testMode;
    }

    /**
     * The user id goes into the store payload and the description to the game server, so both
     * must be set.
     */
    boolean isValid() {
        // itemName is not checked, and empty strings pass.
        return userId != null && description != null;
    }
}
