/*
 * Uploads queued client logs on the manager's executor thread. It waits up to 5 seconds for a
 * message and sends it with apiClient.reportError. On failure it puts the message back at the tail
 * of the queue and pauses 10 seconds. A poll timeout or an interrupt returns to the outer loop,
 * which ends once running is false.
 */
package com.ixrorio.kuronekopayment;

import java.util.concurrent.TimeUnit;

final class PendingLogSender implements Runnable {
    private PaymentManager manager;

    PendingLogSender(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        while (manager.running) {
            while (true) {
                String message = null;
                try {
                    message = manager.pendingLogs.poll(5000, TimeUnit.MILLISECONDS);
                    if (message == null) {
                        // poll timeout
                        break;
                    }
                    boolean success = PaymentManager.apiClient.reportError(message);
                    if (!success) {
                        manager.pendingLogs.add(message);
                        // Already back in the queue: an interrupt in the wait must not add it twice.
                        message = null;
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    // The message was taken but not yet sent, so it goes back into the queue
                    // before the inner loop exits.
                    if (message != null) {
                        manager.pendingLogs.add(message);
                    }
                    break;
                }
            }
        }
    }
}
