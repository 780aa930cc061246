/*
 * Stand-in for Volt3PaymentWrapper's native method: the payment plugin's result reaches the game's
 * native side (NativeGame).
 */
package standin;

import org.cocos2dx.plugin.Volt3PaymentWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Volt3PaymentWrapper.class)
public class ShadowVolt3PaymentWrapper {
    @Implementation
    protected static void nativeOnPurchaseItemResult(String className, int ret, String msg) {
        NativeGame.record("nativeOnPurchaseItemResult", className, ret, msg);
    }
}
