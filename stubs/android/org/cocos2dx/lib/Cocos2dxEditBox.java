/*
 * Stand-in for the cocos2d-x engine's edit box: a plain EditText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(final Context context) {
        super(context);
    }
}
