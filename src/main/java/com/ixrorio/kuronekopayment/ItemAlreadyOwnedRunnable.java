/*
 * Runs when PurchaseRecordTask finds the owned item's token not yet recorded. It logs the case and
 * passes code 6 to handleBillingResponse.
 */
package com.ixrorio.kuronekopayment;

final class ItemAlreadyOwnedRunnable implements Runnable {
    private PaymentManager manager;

    ItemAlreadyOwnedRunnable(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        DebugLog.logDebug("KuronekoPayment",
                "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED. and consuming process is failed.");
        manager.handleBillingResponse(6);
    }

}
