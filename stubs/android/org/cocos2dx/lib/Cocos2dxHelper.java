/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the writable path and the edit-text dialog
 * result, which goes to the game's native side as UTF-8.
 */
package org.cocos2dx.lib;

import java.nio.charset.StandardCharsets;

public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    public static void setEditTextDialogResult(final String result) {
        // Called directly, not posted to the GL thread as the engine does.
        nativeSetEditTextDialogResult(result.getBytes(StandardCharsets.UTF_8));
    }

    private static native void nativeSetEditTextDialogResult(final byte[] bytes);
}
