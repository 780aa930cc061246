/*
 * Builds and shows the update prompt on the main thread, with a confirm button that opens url and,
 * unless forceUpdate is set, a decline button.
 */
package com.nhn.http;

import android.app.AlertDialog;

final class UpdateDialog implements Runnable {
    final UpdateChecker owner;
    final String url;
    final boolean forceUpdate;
    UpdateDialog(UpdateChecker owner, String url, boolean forceUpdate) {
        this.owner = owner;
        this.url = url;
        this.forceUpdate = forceUpdate;
    }
    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context);
        builder.setTitle("おしらせ");
        builder.setMessage("最新バージョンにアップデートできます\nダウンロードしますか？");
        builder.setPositiveButton("はい", new UpdateOkListener(this));
        // a forced update offers no way to decline
        if (!forceUpdate) {
            builder.setNegativeButton("いいえ", new UpdateCancelListener(this));
        }
        // Back presses and outside taps cannot dismiss it, so a forced update leaves the confirm
        // button as the only way out.
        builder.setCancelable(false);
        builder.create().show();
    }
}
