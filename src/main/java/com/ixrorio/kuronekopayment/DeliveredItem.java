/*
 * Holds one order id from the game server's success or failure array, together with that order's
 * gs_response text. Both are read with optString, so missing values are empty strings.
 */
package com.ixrorio.kuronekopayment;

/**
 * One order in the game server's delivery reply, with the server's response text for it.
 */
final class DeliveredItem {
    final String orderId;
    final String gsResponseString;

    DeliveredItem(final String orderId, final String gsResponseString) {
        this.orderId = orderId;
        this.gsResponseString = gsResponseString;
    }
}
