/*
 * Stand-in for the cocos2d-x engine's edit-box dialog: a title, a message and one input field in
 * a vertical layout, with the given maximum length and the return key's action.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
    protected EditText mInputEditText;
    protected LinearLayout mLayout;
    protected final int mReturnType;
    private final String mTitle;
    private final String mMessage;
    private final int mMaxLength;

    public Cocos2dxEditBoxDialog(final Context context, final String title, final String message, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
        super(context);
        mTitle = title;
        mMessage = message;
        mReturnType = returnType;
        mMaxLength = maxLength;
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
        mInputEditText.setImeOptions(mReturnType == 0 ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
        mLayout.addView(mInputEditText);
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
