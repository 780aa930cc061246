/*
 * Stand-in for the cocos2d-x engine's edit-box dialog: a title, a message and one input field in
 * a vertical layout, with the given input mode and flag, maximum length and the return key's action.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
    // The engine's input modes (any, email, numeric, phone, URL, decimal, single line), input flags
    // (password, sensitive, caps word, caps sentence, caps all) and return types (default, done,
    // send, search, go), by their numbers.
    private static final int[] MODES = { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, InputType.TYPE_CLASS_TEXT };
    private static final int[] FLAGS = { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
    private static final int[] ACTIONS = { EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };
    protected EditText mInputEditText;
    protected LinearLayout mLayout;
    protected final int mReturnType;
    private final String mTitle;
    private final String mMessage;
    private final int mMaxLength;
    private final int mInputType;

    public Cocos2dxEditBoxDialog(final Context context, final String title, final String message, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
        super(context);
        mTitle = title;
        mMessage = message;
        mReturnType = returnType;
        mMaxLength = maxLength;
        mInputType = pick(MODES, inputMode) | pick(FLAGS, inputFlag);
    }

    private static int pick(final int[] table, final int index) {
        return index >= 0 && index < table.length ? table[index] : 0;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        mLayout.addView(title);
        TextView message = new TextView(getContext());
        message.setText(mMessage);
        mLayout.addView(message);
        mInputEditText = new EditText(getContext());
        if (mMaxLength > 0) {
            mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
        }
        mInputEditText.setInputType(mInputType);
        // No editor-action listener is set, so the return key neither sends the text through
        // Cocos2dxHelper.setEditTextDialogResult nor closes the dialog, as the engine's dialog
        // does.
        mInputEditText.setImeOptions(pick(ACTIONS, mReturnType));
        mLayout.addView(mInputEditText);
        // The engine's dialog also opens the soft keyboard once shown; nothing here does.
        setContentView(mLayout);
    }

    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    protected int convertDipsToPixels(final float dips) {
        return Math.round(getContext().getResources().getDisplayMetrics().density * dips);
    }
}
