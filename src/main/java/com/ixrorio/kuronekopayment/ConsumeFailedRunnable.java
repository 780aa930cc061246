/*
 * Ends a purchase whose leftover item could not be cleared by passing response code 6 to
 * handleBillingResponse.
 */
package com.ixrorio.kuronekopayment;

final class ConsumeFailedRunnable implements Runnable {
    private PaymentManager manager;

    ConsumeFailedRunnable(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.handleBillingResponse(6);
    }
}
