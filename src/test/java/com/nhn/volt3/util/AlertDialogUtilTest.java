/*
 * Checks the dialogs AlertDialogUtil shows on a launched activity. These are an update prompt
 * whose positive button opens the market link it was given, the same prompt without its negative
 * button when the second flag is true, and an emergency exit dialog titled Emergency that shows
 * the given message.
 */
package com.nhn.volt3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogUtilTest {
    static AlertDialog shown() {
        // Runs the queued main-looper work so a dialog shown through a post is on screen, then
        // requires it to be showing and not cancelable, which all three dialogs must satisfy.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void updateAndEmergencyDialogsShow() throws Exception {
        Device.prepare();
        Activity activity = Device.launch();
        new AlertDialogUtil(activity).createAlertDialogByMsg("market://details?id=jp.elvoro.SJDAMEPRI", false, false);
        AlertDialog update = shown();
        // The message is fixed text and does not include the link.
        assertEquals("最新バージョンにアップデートできます\nダウンロードしますか？", shadowOf(update).getMessage());
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's activity start is only visible after the looper runs; its data must be
        // exactly the link passed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=jp.elvoro.SJDAMEPRI"), shadowOf(activity).getNextStartedActivity().getData());

        new AlertDialogUtil(activity).createAlertDialogByMsg("market://details?id=jp.elvoro.SJDAMEPRI", true, false);
        // With the second argument true the negative button is gone, so the prompt can't be
        // declined.
        assertEquals(View.GONE, shown().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        new AlertDialogUtil(activity).emergencyExit("サーバーメンテナンス中です");
        AlertDialog exit = shown();
        assertEquals("Emergency", shadowOf(exit).getTitle());
        assertEquals("サーバーメンテナンス中です", shadowOf(exit).getMessage());
    }
}
