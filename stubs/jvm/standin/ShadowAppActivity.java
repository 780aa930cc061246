/*
 * Stand-in for AppActivity's native methods: they reach the game's native side (NativeGame).
 */
package standin;

import jp.elvoro.SJDAMEPRI.AppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    @Implementation
    protected static void nativeSetUserId(String userId, String token) {
        NativeGame.record("nativeSetUserId", userId, token);
    }

    @Implementation
    protected static void nativeOnTweeted(int status) {
        NativeGame.record("nativeOnTweeted", status);
    }

    @Implementation
    protected static int nativeSetPlayAdId(byte[] playAdId) {
        NativeGame.record("nativeSetPlayAdId", playAdId);
        return 0;
    }

    @Implementation
    protected static byte[] nativeGetAppToken() {
        NativeGame.record("nativeGetAppToken");
        return NativeGame.appToken.getBytes();
    }

    @Implementation
    protected static int nativeGetEnvironment() {
        NativeGame.record("nativeGetEnvironment");
        return NativeGame.environment;
    }

    @Implementation
    protected static int nativeGetLogLevel() {
        NativeGame.record("nativeGetLogLevel");
        return NativeGame.logLevel;
    }
}
