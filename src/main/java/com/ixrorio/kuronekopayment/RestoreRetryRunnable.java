/*
 * Serves as the follow-up for both outcomes of a restore's consume step and always reports code 1
 * through handleBillingResponse.
 */
package com.ixrorio.kuronekopayment;

final class RestoreRetryRunnable implements Runnable {
    private PaymentManager manager;

    RestoreRetryRunnable(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.handleBillingResponse(1);
    }
}
