/*
 * Stand-in for the device the game runs on, under Robolectric: each run starts as a new app process
 * on a device with the app's install-time permissions (its target SDK is 18), Google Play services
 * and the Play Store (with its billing service) installed, and this machine's stand-in servers up.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    public static void prepare() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(self.requestedPermissions);
        install("com.google.android.gms");
        install("com.android.vending");
        BillingService.install(app);
        VoltServer.start();
        VoltPushServer.start();
        VoltPaymentServer.start();
        KuronekoServer.start();
        GoogleServer.start();
    }

    /** Installs an app by its package name. */
    public static void install(String packageName) {
        // The package is registered with no code, activities or services; only its presence shows,
        // as GooglePlayServicesUtil checks.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the app as the launcher does: the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    /** Lets the device run (its main looper) until the condition gives a value, not null or false. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Only the main looper is advanced here; other threads run on their own.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A new process: the app's process-wide singletons start empty. */
    private static void newProcess() throws Exception {
        // Only the statics named below are reset; any other static state in the app's classes
        // carries over between runs, unlike in a real new process.
        NativeGame.clear();
        set("com.nhn.volt.api.impl.VoltCoreImpl", "instance", null);
        set("org.cocos2dx.plugin.Volt3CoreInstance", "pluginProcess", null);
        set("com.adjust.sdk.Adjust", "defaultInstance", null);
        set("com.ixrorio.kuronekopayment.PaymentManager", "instance", null);
        Class<?> client = Class.forName("com.ixrorio.kuronekopayment.ServerClient");
        java.lang.reflect.Constructor<?> newClient = client.getDeclaredConstructor();
        newClient.setAccessible(true);
        set("com.ixrorio.kuronekopayment.PaymentManager", "apiClient", newClient.newInstance());
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
