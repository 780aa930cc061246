/*
 * Checks Cocos2dxXEditBox and Cocos2dxXEditBoxDialog: which characters both refuse, how the box
 * grows with its line count and reports each new size to the game, and how the dialog hands its
 * text back. Boxes are added to the activity's FrameLayout at 300 by 60, text goes in through an
 * input connection or a clipboard paste, and calls to the game are read back from NativeGame. The
 * rules helper runs the same character checks against both classes, so the box and the dialog must
 * keep identical filters.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import standin.Device;
import standin.NativeGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxXEditBoxTest {

    /**
     * Set by box(), so a test can open a dialog on the same activity.
     */
    private Activity activity;

    /** A box in the activity's FrameLayout, as the engine adds it. */
    private Cocos2dxXEditBox box() throws Exception {
        Device.prepare();
        activity = Device.launch();
        Cocos2dxXEditBox box = new Cocos2dxXEditBox(activity);
        box.setId(7);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((FrameLayout) content.getChildAt(0)).addView(box, new FrameLayout.LayoutParams(300, 60));
        return box;
    }

    private static Cocos2dxXEditBoxDialog open(Activity a, int inputMode, int returnType) {
        Cocos2dxXEditBoxDialog d = new Cocos2dxXEditBoxDialog(a, "名前", "入力してください", inputMode, 1, returnType, 5, true, 1, 3);
        d.show();
        return d;
    }

    private static void type(EditText e, String s) {
        // commitText takes the same route as keyboard input, so the input filters run on it.
        e.onCreateInputConnection(new EditorInfo()).commitText(s, 1);
    }

    private static void paste(EditText e, String s) {
        ((ClipboardManager) e.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", s));
        // Paste reads the primary clip, which tests the paste route apart from typed input.
        e.onTextContextMenuItem(android.R.id.paste);
    }

    private static List<Object> sizes() {
        // Collects the argument lists of every nativeXEditBoxContentSizeUpdate call in order, each
        // as id, width, height.
        List<Object> sizes = new ArrayList<Object>();
        for (NativeGame.Call c : NativeGame.calls()) {
            if (c.name.equals("nativeXEditBoxContentSizeUpdate")) {
                sizes.add(c.args);
            }
        }
        return sizes;
    }

    @Test
    public void typingAndPastingKeepAllowedTextAndRefuseTheRestWithAnAlert() throws Exception {
        Cocos2dxXEditBox box = box();
        Cocos2dxXEditBoxDialog dialog = new Cocos2dxXEditBoxDialog(activity, "", "", 0, 5, 1, 0, false, 0, 0);
        dialog.show();
        for (EditText e : new EditText[] { box, dialog.mInputEditText }) {
            type(e, "abc");
            paste(e, "日本語");
            assertEquals("abc日本語", e.getText().toString());
            // Each refused string is typed, then pasted after allowed text; neither changes the
            // text, and each attempt shows one more alert, hence shown + 2.
            for (String refused : new String[] { "😀", "x©y", "한" }) {
                int shown = ShadowDialog.getShownDialogs().size();
                type(e, refused);
                paste(e, "ok" + refused);
                assertEquals(refused, "abc日本語", e.getText().toString());
                assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
                assertEquals("その文字は使用できません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            }
        }
    }

    @Test
    public void heightFollowsTheLineCountUpToMaxAndEachNewSizeReachesTheNativeSide() throws Exception {
        Cocos2dxXEditBox box = box();
        box.enableReSizeHeight(1, 3);
        List<Object> sizes = sizes();
        // Enabling resize reports the starting size once, and its height serves as the one-line
        // unit below.
        assertEquals(1, sizes.size());
        int line = (Integer) ((List<?>) sizes.get(0)).get(2);
        assertTrue(line > 0);
        type(box, "abc");
        type(box, "\nde");
        type(box, "f");
        type(box, "\ng");
        type(box, "\nh");
        assertEquals(3, box.getMaxLines());
        assertEquals(Arrays.asList(sizes.get(0), Arrays.asList(7, 300, 2 * line),
                Arrays.asList(7, 300, 3 * line)), sizes());
        // After disabling, min and max lines drop back to 1 and a further line sends no report.
        box.unenableReSizeHeight();
        type(box, "\ni");
        assertEquals(1, box.getMaxLines());
        assertEquals(1, box.getMinLines());
        assertEquals(3, sizes().size());
    }

    @Test
    public void dialogHandsTheTextToTheEngineFromDoneButtonOrKeyboardAndCloses() throws Exception {
        Device.prepare();
        Activity a = Device.launch();
        Cocos2dxXEditBoxDialog d = open(a, 2, 1);
        // Title and message are the layout's first two children; the done button is its last.
        assertEquals("名前", ((TextView) d.mLayout.getChildAt(0)).getText().toString());
        assertEquals("入力してください", ((TextView) d.mLayout.getChildAt(1)).getText().toString());
        // Input mode 2 gives a number-class keyboard.
        assertEquals(InputType.TYPE_CLASS_NUMBER, d.mInputEditText.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(3, d.mInputEditText.getMaxLines());
        type(d.mInputEditText, "1234567");
        Button done = (Button) d.mLayout.getChildAt(d.mLayout.getChildCount() - 1);
        assertEquals("完了", done.getText().toString());
        done.performClick();
        // Seven digits were typed but only five reach the game, as UTF-8 bytes, and done also
        // closes the dialog.
        assertEquals("12345", new String((byte[]) NativeGame.await("nativeSetEditTextDialogResult", 0).arg(0), StandardCharsets.UTF_8));
        assertFalse(d.isShowing());

        NativeGame.clear();
        Cocos2dxXEditBoxDialog plain = open(a, 6, 0);
        type(plain.mInputEditText, "12");
        // With return type 0, the keyboard's done action leaves the dialog open; with 1, as below,
        // it sends the text and closes it.
        plain.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(plain.isShowing());
        Cocos2dxXEditBoxDialog keyboard = open(a, 6, 1);
        type(keyboard.mInputEditText, "日本語");
        keyboard.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboard.isShowing());
        assertEquals("日本語", new String((byte[]) NativeGame.await("nativeSetEditTextDialogResult", 0).arg(0), StandardCharsets.UTF_8));
    }

    @Test
    public void filterRefusesSurrogatesTableCharactersAndWhatMs932CannotRoundTrip() throws Exception {
        Cocos2dxXEditBox box = new Cocos2dxXEditBox(RuntimeEnvironment.getApplication());
        Cocos2dxXEditBoxDialog dialog = new Cocos2dxXEditBoxDialog(box.getContext(), "", "", 0, 0, 0, 0, false, 0, 0);
        // existsExtendUTF16 is true when text holds a refused character, and useTextUTF16 is true
        // when the text survives an MS932 round trip.
        rules(box::existsExtendUTF16, box::useTextUTF16);
        rules(dialog::existsExtendUTF16, dialog::useTextUTF16);
    }

    private static void rules(Predicate<String> extended, Predicate<String> ms932) {
        // surrogates: a pair, a pair after allowed text (a half alone encodes as U+FFFD, and the
        // MS932 round trip below refuses it)
        for (String s : new String[] { "😀", "ab𠮷" }) {
            assertTrue(s, extended.test(s));
        }
        // the table: first, last and inner entries; neighbours and plain text pass
        for (String s : new String[] { "©", "®", "™", "☀", "❤", "〰", "㊙", "a↔" }) {
            assertTrue(s, extended.test(s));
        }
        for (String s : new String[] { "", "abc", "日本語", "ª", "←", "㊚" }) {
            assertFalse(s, extended.test(s));
        }
        // MS932 round trip
        for (String s : new String[] { "", "abc", "日本語", "ｱｲｳ", "①", "～" }) {
            // Half-width kana, circled digits and the full-width tilde encode to MS932 and decode
            // back unchanged.
            assertTrue(s, ms932.test(s));
        }
        // Hangul, ñ, the wave dash, the euro sign and lone surrogate halves don't decode back
        // equal, so they are refused.
        for (String s : new String[] { "한", "ñ", "〜", "a€", "\ud83d", "\ude00" }) {
            assertFalse(s, ms932.test(s));
        }
    }
}
