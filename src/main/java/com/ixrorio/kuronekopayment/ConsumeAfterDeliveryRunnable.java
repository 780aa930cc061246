/*
 * Restarts the purchase when the leftover token is already recorded. It requests a new transaction
 * id for the same request and takes the listener from the manager's current pending purchase at
 * run time.
 */
package com.ixrorio.kuronekopayment;

final class ConsumeAfterDeliveryRunnable implements Runnable {
    private PaymentManager manager;
    private final PaymentRequest request;

    ConsumeAfterDeliveryRunnable(final PaymentManager manager, final PaymentRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        new TransactionIdTask(manager).execute(request, manager.currentRequest.getListener());
    }
}
