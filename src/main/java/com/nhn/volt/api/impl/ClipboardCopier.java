/*
 * A Runnable for the UI thread that copies its text to the system clipboard as plain text with an
 * empty label, then logs and shows a short toast.
 */
package com.nhn.volt.api.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

final class ClipboardCopier implements Runnable {
	private VoltCoreImpl owner;
	private String text;
	
	ClipboardCopier(VoltCoreImpl owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final void run() {
		String text = this.text;
		Context context = owner.context;
		// A null text skips the copy, but the log and the toast still run.
		if (text != null) {
			((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
		}
		Log.d("Volt3CoreImpl", "コピー完了しました");
		Toast.makeText(owner.context, "コピーしました", Toast.LENGTH_SHORT).show();
	}
}
