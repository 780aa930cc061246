/*
 * Shows the update prompt from any thread by posting the Runnable that builds the dialog to the
 * context's main looper, where Android requires UI work to run.
 */
package com.nhn.http;

import android.content.Context;
import android.os.Handler;

public final class UpdateChecker {
    Context context;
    public UpdateChecker(Context context) {
        this.context = context;
    }
    public final void showUpdateDialog(String url, boolean forceUpdate) {
        new Handler(context.getMainLooper()).post(new UpdateDialog(this, url, forceUpdate));
    }
}
