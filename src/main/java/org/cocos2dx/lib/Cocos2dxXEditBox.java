/*
 * Extends the engine's edit box with two behaviours driven by one TextWatcher. Each edit's
 * inserted text is checked, and text that fails is removed and an alert is shown; the box's height
 * is then recalculated. Text fails if it contains a UTF-16 surrogate, a unit found in a fixed
 * table, or a character that does not survive a round trip through the MS932 charset. Height
 * adjustment stays off until enableReSizeHeight stores line limits. After that, refreshHeight
 * measures the text with a StaticLayout at the current layout width, reports a changed size
 * through Cocos2dxXEditBoxHelper, and caches the last size in _sizeX and _sizeY.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxXEditBox extends Cocos2dxEditBox {
    /**
     * _resizeHeight gates refreshHeight, and _sizeX and _sizeY hold the last size sent to the
     * helper so that an unchanged size is not sent again.
     */
    protected boolean  _resizeHeight = false;
    protected  int _sizeX = 0;
    protected  int _sizeY = 0;
    protected  int _maxLines = 0;
    protected  int _minLines = 0;

    public Cocos2dxXEditBox(final Context context) {
        super(context);

        // For each edit the callbacks run in the order before, on, after, and the fields below
        // carry the error flag and the inserted range from onTextChanged to afterTextChanged.
        this.addTextChangedListener(new TextWatcher() {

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
                    // Only the newly inserted characters, start to start+count, are checked; a
                    // pure deletion has count 0 and leaves mInputText empty, which both checks
                    // accept, so deleting never raises the alert.
                    mInputText = s.toString().substring(start,start+count);
                }
                //入力文字が対象文字かどうかを判別して　エラー状態を設定
                mTextError = existsExtendUTF16(mInputText) || !useTextUTF16(mInputText);

                // Kept so that afterTextChanged can cut exactly the inserted range; for example,
                // typing two characters at position 3 gives mStart 3 and mCount 2, and removes
                // 3..5.
                mStart = start;
                mCount = count;

            }

            @Override
            public void afterTextChanged(Editable s) {

                //エラー判定が保持されていたら入力文字を削除してエラー処理
                if(mTextError) {
                    // This replace re-enters the watcher with an empty insertion, which sets no
                    // error, so the removal does not loop; the alert appears after the text has
                    // already been reverted.
                    s.replace(mStart, mStart+mCount, "");
                    showAlertView();
                    //エラー処理後はエラー状態を解除する
                    mTextError = false;
                }

                //高さの調整をする
                refreshHeight();
            }

        });

    }

    //EditTextに表示されている文字列の行数を取得
    public int getLineNum(TextPaint textPaint, int sizeX, int maxLines)
    {
        // StaticLayoutで行数カウント
        StaticLayout staticLayout = new StaticLayout(
                this.getText(),
                textPaint,
                sizeX,
                Layout.Alignment.ALIGN_NORMAL,
                1,0,false);
        // Wraps the whole current text at sizeX pixels with line spacing multiplier 1 and no extra
        // spacing; the count is not capped here, and refreshHeight applies the line limits to it.
        int lineNum = staticLayout.getLineCount();
        return lineNum;
    }

    /**
     * Builds an anti-aliased paint from the box's typeface and text size so that the line
     * measurement uses the box's current font settings.
     */
    private static TextPaint newPaint(final Typeface typeface, final int textSize) {
        final TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        return paint;
    }

    protected int convertDipsToPixels(final float dips) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;

        // Rounds to the nearest pixel, e.g. 80 dips at density 2.0 gives 160.
        return Math.round(scale * dips);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //行数からEditTextの高さ調整する
    public void refreshHeight()
    {
        // Nothing is measured or reported until enableReSizeHeight has been called, nor after
        // unenableReSizeHeight.
        if(!_resizeHeight) {
            return;
        }
        int new_minLines = _minLines;
        int new_maxLines = _maxLines;

        // The cast requires the box to sit in a FrameLayout; the current layout width is used both
        // as the wrap width and as the reported width.
        android.widget.FrameLayout.LayoutParams pa = (FrameLayout.LayoutParams)this.getLayoutParams();

        int newSizeX = pa.width;
        int sizeY = pa.height;

        Log.v("", "sizeX " + newSizeX);
        Log.v("", "sizeY " + sizeY);

        // Measurement uses a normal-style variant of the current typeface and the text size
        // truncated to whole pixels.
        Typeface typeface =  Typeface.create(this.getTypeface(), Typeface.NORMAL);
        // テキストサイズ取得
        int textSize = (int) this.getTextSize();
        // 新しいペイント作成
        TextPaint newPaint = newPaint(typeface, textSize);

        // 行数カウント
        int lineNum = getLineNum(newPaint, newSizeX, new_maxLines);
        Log.v("", "lineNum " +	lineNum);

        // Pxで設定
        Paint.FontMetricsInt s = newPaint.getFontMetricsInt();
        // Line height is the full font extent from top to bottom, e.g. top -30 and bottom 8 give
        // 38 pixels.
        int fontH = s.bottom - s.top;
        fontH = (int) Math.ceil(fontH);
        Log.v("", "fontH " +	fontH);

        // 行数カウントの結果より大きいなら、
        // MaxLines以上か判断
        int newSizeY = Math.max(Math.min(lineNum, new_maxLines), new_minLines) * fontH;
        // The line count is clamped to the range minLines..maxLines before it is scaled; e.g. 5
        // lines with limits 1..3 and fontH 38 give 3*38 = 114, and empty text, which lays out as 1
        // line, with limits 2..4 still gives 2 lines.
        Log.v("", "newSizeY " +	newSizeY);

        //既存のサイズと異なれば調整
        if(_sizeX != newSizeX || _sizeY != newSizeY) {
            // Only a changed width or height is passed on, and the cache is updated after the call
            // so that the next identical result is skipped.
            Cocos2dxXEditBoxHelper.__xEditBoxContentSizeUpdate(this,newSizeX,newSizeY);
            _sizeX = newSizeX;
            _sizeY = newSizeY;
        }
    }

    public void enableReSizeHeight(int new_minLines,int new_maxLines)
    {
        // Stores the limits, applies them to the view's own min and max lines, and recomputes at
        // once so the size matches the current text.
        _resizeHeight = true;
        _minLines = new_minLines;
        _maxLines = new_maxLines;
        this.setMinLines(_minLines);
        this.setMaxLines(_maxLines);
        refreshHeight();
    }
    public void unenableReSizeHeight()
    {
        // Restores a single-line box; the cached size is left unchanged and nothing is reported,
        // because refreshHeight now returns at once.
        _resizeHeight = false;
        _minLines = 1;
        _maxLines = 1;
        this.setMinLines(_minLines);
        this.setMaxLines(_maxLines);
    }

    //使用するUTF16文字か判別
    protected boolean useTextUTF16(final String str){

        // Empty input, as left by a deletion, counts as usable.
        if (str.length() == 0)
        {
            return true;
        }
        String cnvStr = "";

        try {
            //一回Stringのバイト配列に変換してみて、String 型にしてみる　
            //もし通常のCP932文字列だけだったら、文字列を返す。
            byte b[] = str.getBytes("MS932");
            // Characters that MS932 cannot encode are replaced during encoding, so the decoded
            // text differs from the input and the method returns false.
            cnvStr = new String(b,"MS932");
        } catch (Exception e) {
            // If the charset is unsupported, cnvStr stays empty and can never equal the non-empty
            // input, so every insertion is then rejected.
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
            // One int per UTF-16 code unit, plus one spare slot.
            int il[] = new int[b.length/2+1];
            for(int i=0,j=0;i<b.length;i+=2,j++){
                // Joins each little-endian byte pair into a code unit, with the masks dropping
                // sign extension from negative bytes; e.g. bytes 0x3D, 0xD8 give 0x3D + 0xD800 =
                // 0xD83D.
                il[j] = (0x000000ff & b[i]) + ((0x0000ff00 & (b[i+1]<<8) ));
            }
            int strLen = str.length();

            //上記変換した整数を見て範囲外の数字が存在するかチェック
            int extendUtf16Array[] = {
                    0x00A9, 0x00AE, 0x203C, 0x2049, 0x20E3, 0x20E3, 0x2122, 0x2139, 0x2194, 0x2195, 0x2196, 0x2197, 0x2198, 0x2199, 0x21A9, 0x21AA, 0x231A, 0x231B, 0x23E9, 0x23EA, 0x23EB, 0x23EC, 0x23F0, 0x23F3, 0x24C2, 0x25AA, 0x25AB, 0x25B6, 0x25C0, 0x25FB, 0x25FC, 0x25FD, 0x25FE, 0x2600, 0x2601, 0x260E, 0x2611, 0x2614, 0x2615, 0x261D, 0x263A, 0x2648, 0x2649, 0x264A, 0x264B, 0x264C, 0x264D, 0x264E, 0x264F, 0x2650, 0x2651, 0x2652, 0x2653, 0x2660, 0x2663, 0x2665, 0x2666, 0x2668, 0x267B, 0x267F, 0x2693, 0x26A0, 0x26A1, 0x26AA, 0x26AB, 0x26BD, 0x26BE, 0x26C4, 0x26C5, 0x26CE, 0x26D4, 0x26EA, 0x26F2, 0x26F3, 0x26F5, 0x26FA, 0x26FD, 0x2702, 0x2705, 0x2708, 0x2709, 0x270A, 0x270B, 0x270C, 0x270F, 0x2712, 0x2714, 0x2716, 0x2728, 0x2733, 0x2734, 0x2744, 0x2747, 0x274C, 0x274E, 0x2753, 0x2754, 0x2755, 0x2757, 0x2764, 0x2795, 0x2796, 0x2797, 0x27A1, 0x27B0, 0x27BF, 0x2934, 0x2935, 0x2B05, 0x2B06, 0x2B07, 0x2B1B, 0x2B1C, 0x2B50, 0x2B55, 0x3030, 0x303D, 0x3297, 0x3299
            };

            // str.length() counts UTF-16 units, so i walks exactly the filled slots of il.
            for (int i=0;i<strLen;i++)
            {
                int c = il[i];

                // Any high or low surrogate, that is any character outside the Basic Multilingual
                // Plane, flags the input.
                if (c>=0xd800 && c<=0xdbff)
                {
                    return true;
                }
                if (c>=0xdc00 && c<=0xdfff)
                {
                    return true;
                }

                boolean bUse = true;
                // Linear search of the table; a single match flags the whole insertion.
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
        // Reached only when the UTF-16LE conversion throws, in which case the input is treated as
        // flagged and rejected.
        return true;
    }

    protected void showAlertView()
    {
        // The alert has a single OK button with no listener, so pressing it only closes the alert;
        // the caller has already reverted the text.
        new AlertDialog.Builder(this.getContext())
                .setTitle("その文字は使用できません。")
                .setMessage("")
                .setPositiveButton("OK", null)
                .show();
    }
}
