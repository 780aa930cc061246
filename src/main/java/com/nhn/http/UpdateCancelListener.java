/*
 * Handles the decline button: nothing happens beyond the dialog closing, and nothing is kept from
 * the constructor argument.
 */
package com.nhn.http;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
    UpdateCancelListener(UpdateDialog dialog) {
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
