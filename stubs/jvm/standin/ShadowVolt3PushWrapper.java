/*
 * Stand-in for Volt3PushWrapper's native method: the push plugin's result reaches the game's
 * native side (NativeGame).
 */
package standin;

import org.cocos2dx.plugin.Volt3PushWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Volt3PushWrapper.class)
public class ShadowVolt3PushWrapper {
    @Implementation
    protected static void nativeOnRemotePushResult(String className, long ret) {
        NativeGame.record("nativeOnRemotePushResult", className, ret);
    }
}
