/*
 * The start command's host: launches the app from its manifest on the emulated device (Device)
 * under Robolectric, with every stand-in in place, and prints each call that reaches the game's
 * native side. Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Device.prepare();
        ShadowLog.stream = System.out;
        System.out.println("[device] launching the app from its manifest");
        Activity activity = Device.launch();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("[device] " + activity.getApplication().getClass().getName() + " and "
                + activity.getClass().getName() + " are up, showing " + content.getChildAt(0).getClass().getName());
        NativeGame.await("nativeSetPlayAdId", 10000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[device] native calls: " + NativeGame.calls().size());
    }
}
