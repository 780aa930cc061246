/*
 * Stand-in for Volt3CoreWrapper's native methods: the core plugin's results reach the game's native
 * side (NativeGame).
 */
package standin;

import org.cocos2dx.plugin.Volt3CoreWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Volt3CoreWrapper.class)
public class ShadowVolt3CoreWrapper {
    @Implementation
    protected static void nativeOnCertificationResult(String className, long ret) {
        NativeGame.record("nativeOnCertificationResult", className, ret);
    }

    @Implementation
    protected static void nativeOnMigrationResult(String className, long ret) {
        NativeGame.record("nativeOnMigrationResult", className, ret);
    }

    @Implementation
    protected static void nativeOnMoveCodeResult(String className, long ret, String strMove, String strValityDate, long type) {
        NativeGame.record("nativeOnMoveCodeResult", className, ret, strMove, strValityDate, type);
    }

    @Implementation
    protected static void nativeOnInquiryCompleteResult(String className, long ret, String strInquiryNo) {
        NativeGame.record("nativeOnInquiryCompleteResult", className, ret, strInquiryNo);
    }
}
