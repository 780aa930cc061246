/*
 * Static bridge: the Java side reports a new width and height keyed by the edit box's id, and the
 * native method does the rest.
 */
package org.cocos2dx.lib;

/**
 * Hands an X edit box's new size to the native side, which resizes the box's node.
 */
public class Cocos2dxXEditBoxHelper {

    public static void __xEditBoxContentSizeUpdate(Cocos2dxXEditBox editBox, int width, int height) {
        nativeXEditBoxContentSizeUpdate(editBox.getId(), width, height);
    }

    private static native void nativeXEditBoxContentSizeUpdate(int viewId, int width, int height);
}
