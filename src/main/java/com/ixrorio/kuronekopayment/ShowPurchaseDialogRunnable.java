/*
 * Carries a prepared AlertDialog.Builder to the UI thread, where run creates and shows the dialog.
 * DeliverPurchaseTask builds the dialog off the UI thread and posts this runnable through
 * runOnUiThread.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;

final class ShowPurchaseDialogRunnable implements Runnable {
    private final AlertDialog.Builder builder;

    /**
     * The task argument is not kept.
     */
    ShowPurchaseDialogRunnable(final DeliverPurchaseTask task, final AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        // Creates and shows the dialog. Posted through runOnUiThread because showing must happen
        // on the UI thread.
        builder.create().show();
    }
}
