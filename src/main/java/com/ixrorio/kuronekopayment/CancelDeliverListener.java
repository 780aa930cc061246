/*
 * Handles the cancel button of the delivery-failure dialog by replacing it with a second,
 * one-button dialog that tells the user delivery was cancelled. The task, pending purchase, failed
 * result and JSON log it holds are passed unchanged to a DismissPurchaseListener. That listener
 * does the final reporting once the second dialog is acknowledged.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

final class CancelDeliverListener implements DialogInterface.OnClickListener {

    private final PendingPurchase purchaseInfo;
    private final PurchaseResult result;
    private final String jsonLog;
    private DeliverItemTask task;

    CancelDeliverListener(DeliverItemTask task, PendingPurchase purchaseInfo,
                          PurchaseResult result, String jsonLog) {
        this.task = task;
        this.purchaseInfo = purchaseInfo;
        this.result = result;
        this.jsonLog = jsonLog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // The retry/cancel dialog is closed first, so only the cancel notice stays on screen.
        dialogInterface.dismiss();
        String packageName = this.task.owner.activity.getPackageName();
        Resources resources = this.task.owner.activity.getResources();
        
        // Strings are looked up by resource name in the host app's package, so the host must
        // define these string resources. A name that is not found gives id 0, and getString(0)
        // throws Resources.NotFoundException.
        AlertDialog.Builder localBuilder =
          this.task.owner.createDialogBuilder(
                                        this.task.owner.activity.getString(
                                                resources.getIdentifier(
                                                        "deliver_dialog_title",
                                                        "string",
                                                        packageName)),
                                        this.task.owner.activity.getString(
                                                resources.getIdentifier(
                                                        "error_message_item_deliver_cancel",
                                                        "string",
                                                        packageName)));
        String positiveBtnStr =
            this.task.owner.activity.getString(resources.getIdentifier(
                    "deliver_dialog_ok_button", "string", packageName));
        
        // This dialog has this one button only, placed in the negative slot. Pressing it runs
        // DismissPurchaseListener with the same log, purchase and failed result.
        localBuilder.setNegativeButton(positiveBtnStr,
            new DismissPurchaseListener(this.task, this.jsonLog,
                                       this.purchaseInfo, this.result));
        localBuilder.create().show();
    }
}
