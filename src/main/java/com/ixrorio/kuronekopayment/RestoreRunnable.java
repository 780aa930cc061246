/*
 * Serves as the follow-up for both outcomes of restore token recording and always reports code 1
 * through handleBillingResponse.
 */
package com.ixrorio.kuronekopayment;

final class RestoreRunnable implements Runnable {
    private PaymentManager manager;

    RestoreRunnable(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.handleBillingResponse(1);
    }
}
