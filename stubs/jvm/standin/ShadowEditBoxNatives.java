/*
 * Stand-in for the edit boxes' native methods (the engine's dialog result and the X edit box's new
 * size): they reach the game's native side (NativeGame).
 */
package standin;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxXEditBoxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowEditBoxNatives {
    @Implements(Cocos2dxHelper.class)
    public static class ShadowCocos2dxHelper {
        @Implementation
        protected static void nativeSetEditTextDialogResult(byte[] bytes) {
            NativeGame.record("nativeSetEditTextDialogResult", bytes);
        }
    }

    @Implements(Cocos2dxXEditBoxHelper.class)
    public static class ShadowCocos2dxXEditBoxHelper {
        @Implementation
        protected static void nativeXEditBoxContentSizeUpdate(int viewId, int width, int height) {
            NativeGame.record("nativeXEditBoxContentSizeUpdate", viewId, width, height);
        }
    }
}
