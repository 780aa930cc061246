/*
 * Extends the engine's text-entry dialog with optional line limits on its input field, a
 * completion button, and the same per-edit character filter as Cocos2dxXEditBox. The constructor
 * only stores the resize flag and the limits. onCreate applies them after the base dialog is
 * created, attaches an editor-action listener and a TextWatcher to mInputEditText, and appends the
 * button to mLayout. Both the button and an accepted editor action end in completeInput, which
 * hands the text to Cocos2dxHelper, closes the keyboard and dismisses the dialog. The watcher
 * removes inserted text that fails the checks and shows an alert, but unlike the edit box it
 * resizes nothing.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxXEditBoxDialog extends Cocos2dxEditBoxDialog {

    /**
     * The line limits are applied to the input field only when mResizeHeight is true.
     */
    protected boolean mResizeHeight;
    protected int mMinLines;
    protected int mMaxLines;

    public Cocos2dxXEditBoxDialog(final Context context,final String title, final String message, final int inputMode, final int inputFlag, final int returnType, final int maxLength,boolean resizeHeight, int minLines, int maxLines) {
        super(context,title, message, inputMode, inputFlag, returnType, maxLength);
        mResizeHeight = resizeHeight;
        mMinLines = minLines;
        mMaxLines = maxLines;
    }

   protected void completeInput()  {
        // The text is handed over first, while mInputEditText still holds it, and only then are
        // the keyboard closed and the dialog dismissed.
        Cocos2dxHelper.setEditTextDialogResult(Cocos2dxXEditBoxDialog.this.mInputEditText.getText().toString());

        Cocos2dxXEditBoxDialog.this.closeKeyboard();
        Cocos2dxXEditBoxDialog.this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate so that mInputEditText is in use only once the base setup
        // has run; with resizing off, the field keeps whatever line limits it already had.
        if(mResizeHeight) {
            mInputEditText.setMinLines(mMinLines);
            mInputEditText.setMaxLines(mMaxLines);
        }

        this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                // 0 は既定のリターンキー種別
                if (actionID == EditorInfo.IME_NULL && (actionID != EditorInfo.IME_NULL || event == null || event.getAction() != KeyEvent.ACTION_DOWN) || Cocos2dxXEditBoxDialog.this.mReturnType == 0) {
                    // Returns false, leaving the action unhandled, when the return type is 0, or
                    // when the action is IME_NULL with a null or non-key-down event; an IME_NULL
                    // key-down and every other action id complete the input.
                    return false;
                }
                completeInput();
                return true;
            }
        });

        // Uses the same per-edit filter as the edit box: the flag is set in beforeTextChanged, the
        // inserted range is checked in onTextChanged, and the range is removed in
        // afterTextChanged.
        this.mInputEditText.addTextChangedListener(new TextWatcher() {

            private String mBeforeText = "";
			private String mInputText  = "";
            private boolean mTextError = true;

            private int mStart = 0;
            private int mCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                mBeforeText = s.toString();
                //エラー扱いで保持
                mTextError = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mInputText = "";

 				if(0 < count) {
                    // Only start to start+count is checked, so deletions leave the string empty
                    // and always pass.
                    mInputText = s.toString().substring(start,start+count);
                }
                //入力文字が対象文字かどうかを判別して　エラー状態を設定
                mTextError = existsExtendUTF16(mInputText) || !useTextUTF16(mInputText);

                mStart = start;
                mCount = count;

            }

            @Override
            public void afterTextChanged(Editable s) {

                //エラー判定が保持されていたら入力文字を削除してエラー処理
                if(mTextError) {
                    // Removing the range re-enters the watcher with count 0, which clears the
                    // error, so the removal does not recurse further.
                    s.replace(mStart, mStart+mCount, "");
                    showAlertView();
                    //エラー処理後はエラー状態を解除する
                    mTextError = false;
                }
            }

        });

        // The button is 80 dips wide, wraps its height, has 10 dips of margin on each side, is
        // right-aligned, and is appended as the last child of mLayout.
        final Button completeButton = new Button(this.getContext());
        completeButton.setText("完了");
        completeButton.setWidth(this.convertDipsToPixels(80.0f));
        final LinearLayout.LayoutParams inputEditTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputEditTextLayoutParams.leftMargin = inputEditTextLayoutParams.rightMargin = this.convertDipsToPixels(10.0f);
        inputEditTextLayoutParams.gravity = Gravity.RIGHT;

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                completeInput();
            }
        });
        this.mLayout.addView(completeButton, inputEditTextLayoutParams);
    }

    protected void showAlertView()
    {
        // Fixed title, empty message, and an OK button that only closes the alert.
        new AlertDialog.Builder(this.getContext())
                .setTitle("その文字は使用できません。")
                .setMessage("")
                .setPositiveButton("OK", null)
                .show();
    }

    protected boolean useTextUTF16(final String str){

        // Empty input, as left by a deletion, is accepted.
        if (str.length() == 0)
        {
            return true;
        }
        String cnvStr = "";

        try {
            //一回Stringのバイト配列に変換してみて、String 型にしてみる　
            //もし通常のCP932文字列だけだったら、文字列を返す。
            byte b[] = str.getBytes("MS932");
            // True only when MS932 encodes and decodes the text unchanged; unmappable characters
            // come back altered, and an encoding failure leaves cnvStr empty, so the check fails.
            cnvStr = new String(b,"MS932");
        } catch (Exception e) {
            cnvStr = "";
        }
        return str.equals(cnvStr);
    }

    protected boolean existsExtendUTF16(final String str){

        if (str.isEmpty())
        {
            return false;
        }

        try {
            //バイト配列に変換して2バイトづつ整数に変換を行う
            byte b[] = str.getBytes("UTF-16LE");
            // Holds one code unit per UTF-16 char, read from little-endian byte pairs with masks
            // that remove sign extension; e.g. bytes 0x00, 0xDC become 0xDC00, a low surrogate.
            int il[] = new int[b.length/2+1];
            for(int i=0,j=0;i<b.length;i+=2,j++){
                il[j] = (0x000000ff & b[i]) + ((0x0000ff00 & (b[i+1]<<8) ));
            }
            int strLen = str.length();

            //上記変換した整数を見て範囲外の数字が存在するかチェック
            int extendUtf16Array[] = {
                    0x00A9, 0x00AE, 0x203C, 0x2049, 0x20E3, 0x20E3, 0x2122, 0x2139, 0x2194, 0x2195, 0x2196, 0x2197, 0x2198, 0x2199, 0x21A9, 0x21AA, 0x231A, 0x231B, 0x23E9, 0x23EA, 0x23EB, 0x23EC, 0x23F0, 0x23F3, 0x24C2, 0x25AA, 0x25AB, 0x25B6, 0x25C0, 0x25FB, 0x25FC, 0x25FD, 0x25FE, 0x2600, 0x2601, 0x260E, 0x2611, 0x2614, 0x2615, 0x261D, 0x263A, 0x2648, 0x2649, 0x264A, 0x264B, 0x264C, 0x264D, 0x264E, 0x264F, 0x2650, 0x2651, 0x2652, 0x2653, 0x2660, 0x2663, 0x2665, 0x2666, 0x2668, 0x267B, 0x267F, 0x2693, 0x26A0, 0x26A1, 0x26AA, 0x26AB, 0x26BD, 0x26BE, 0x26C4, 0x26C5, 0x26CE, 0x26D4, 0x26EA, 0x26F2, 0x26F3, 0x26F5, 0x26FA, 0x26FD, 0x2702, 0x2705, 0x2708, 0x2709, 0x270A, 0x270B, 0x270C, 0x270F, 0x2712, 0x2714, 0x2716, 0x2728, 0x2733, 0x2734, 0x2744, 0x2747, 0x274C, 0x274E, 0x2753, 0x2754, 0x2755, 0x2757, 0x2764, 0x2795, 0x2796, 0x2797, 0x27A1, 0x27B0, 0x27BF, 0x2934, 0x2935, 0x2B05, 0x2B06, 0x2B07, 0x2B1B, 0x2B1C, 0x2B50, 0x2B55, 0x3030, 0x303D, 0x3297, 0x3299
            };

            // Returns true at the first surrogate or table match, and the loop bound str.length()
            // equals the number of code units filled.
            for (int i=0;i<strLen;i++)
            {
                int c = il[i];

                if (c>=0xd800 && c<=0xdbff)
                {
                    return true;
                }
                if (c>=0xdc00 && c<=0xdfff)
                {
                    return true;
                }

                boolean bUse = true;
                // Linear scan of the fixed table for the current unit.
                for (int k=0;k < extendUtf16Array.length; k++)
                {
                    if (extendUtf16Array[k] == c)
                    {
                        bUse = false;
                        break;
                    }
                }

                if (bUse) {
                    continue;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        // Reached only if the conversion throws, and the input is then treated as flagged.
        return true;
    }
}
