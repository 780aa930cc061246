/*
 * Runs on the UI thread and puts AppActivity.clipboardText on the clipboard as plain text, reading
 * the field at run time.
 */
package jp.elvoro.SJDAMEPRI;

final class ClipboardCopier implements Runnable
{
    @Override
    public final void run()
    {
        android.content.ClipboardManager cm = (android.content.ClipboardManager)AppActivity.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(android.content.ClipData.newPlainText("text/plain", AppActivity.clipboardText));
    }
}
