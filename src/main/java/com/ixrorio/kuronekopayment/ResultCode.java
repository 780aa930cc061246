/*
 * Maps billing response codes to outcomes by ordinal, and adds codes for failures that happen
 * outside the store. fromCode depends on the first nine constants keeping their order.
 */
package com.ixrorio.kuronekopayment;

/**
 * The first nine follow the billing response codes 0 to 8 in order. The rest are this library's
 * own.
 */
public enum ResultCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR,
    RESULT_ITEM_ALREADY_OWNED,
    RESULT_ITEM_NOT_OWNED,
    REMOTE_EXCEPTION,
    BILLING_UNSUPPORTED,
    GET_TRANSACTION_ID_ERROR,
    SIGNATURE_VERIFICATION_ERROR,
    DELIVER_ITEM_ERROR;

    /**
     * A billing response code outside 0 to 8 counts as RESULT_ERROR.
     */
    static ResultCode fromCode(final int code) {
        // The upper bound is RESULT_ITEM_NOT_OWNED's ordinal, 8. For example, 3 gives
        // RESULT_BILLING_UNAVAILABLE, while 9 or -1 gives RESULT_ERROR.
        if (code < 0 || code > RESULT_ITEM_NOT_OWNED.ordinal()) {
            return RESULT_ERROR;
        }
        return values()[code];
    }
}
