/*
 * Parses one product entry into its id, price and currency code. All three keys are required, and
 * a missing one throws JSONException from the constructor. BillingHelper.getSkuDetails builds one
 * for each entry and keeps the one whose id matches.
 */
package com.ixrorio.kuronekopayment;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the store's DETAILS_LIST.
 */
final class SkuDetails {
    private final String productId;
    private final String priceAmount;
    private final String currencyCode;

    /**
     * The price is given in micros; it is kept in currency units, e.g. 990000 as "0.99".
     */
    SkuDetails(final String json) throws JSONException {
        final JSONObject o = new JSONObject(json);
        this.productId = o.getString("productId");
        // Scale 6 divides by one million. stripTrailingZeros with toPlainString turns 1000000 into
        // "1", not "1.000000" or "1E+0".
        this.priceAmount = BigDecimal.valueOf(o.getLong("price_amount_micros"), 6)
                .stripTrailingZeros().toPlainString();
        this.currencyCode = o.getString("price_currency_code");
    }

    String getProductId() {
        return productId;
    }

    String getPriceAmount() {
        return priceAmount;
    }

    String getCurrencyCode() {
        return currencyCode;
    }
}
