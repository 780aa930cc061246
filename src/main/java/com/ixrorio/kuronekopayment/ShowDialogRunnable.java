/*
 * Shows a dialog that was built off the UI thread, once this is posted to the UI thread with
 * runOnUiThread.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable {
    private final AlertDialog.Builder dialogBuilder;

    ShowDialogRunnable(DeliverItemTask task, AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public final void run() {
        this.dialogBuilder.create().show();
    }
}
