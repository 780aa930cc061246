/*
 * Opens the update url when the user confirms, and falls back to the Play Store page for the app's
 * package name if no activity can view that url. For a forced update, the process then ends with
 * System.exit(0).
 */
package com.nhn.http;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateOkListener implements DialogInterface.OnClickListener {
    private UpdateDialog dialog;
    UpdateOkListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.dialog.url));
            this.dialog.owner.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // fall back to the store page of this package
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.dialog.owner.context.getPackageName()));
            this.dialog.owner.context.startActivity(intent);
        }
        // This runs after either launch, so the exit comes only once startActivity has returned.
        if (this.dialog.forceUpdate) {
            System.exit(0);
        }
    }
}
