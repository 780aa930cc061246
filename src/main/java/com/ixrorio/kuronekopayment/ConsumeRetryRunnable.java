/*
 * Retries the purchase after pending items are handled. It fetches a new transaction id for the
 * same request and reads the listener from the manager's current pending purchase at run time.
 */
package com.ixrorio.kuronekopayment;

final class ConsumeRetryRunnable implements Runnable {
    private PaymentManager manager;
    private final PaymentRequest request;

    ConsumeRetryRunnable(final PaymentManager manager, final PaymentRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        new TransactionIdTask(manager).execute(request, manager.currentRequest.getListener());
    }
}
