/*
 * The start command's host: launches the app from its manifest on the emulated device (Device)
 * under Robolectric, with every stand-in in place, and prints each call that reaches the game's
 * native side. Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Device.prepare();
        System.out.println("[device] launching the app from its manifest");
        Activity activity = Device.launch();
        System.out.println("[device] " + activity.getApplication().getClass().getName() + " and "
                + activity.getClass().getName() + " are up, showing " + activity.getWindow().getDecorView());
        NativeGame.await("nativeSetPlayAdId", 10000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[device] native calls: " + NativeGame.calls().size());
    }
}
