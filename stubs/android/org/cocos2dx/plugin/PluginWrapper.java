/*
 * Stand-in for the cocos2d-x plugin layer's PluginWrapper: it holds the activity and the GL view,
 * builds a plugin by class name with the activity as its Context (as the game's native code asks
 * for it), and runs work on the engine's GL thread.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public class PluginWrapper {
    private static Context sContext = null;
    private static GLSurfaceView sGLSurfaceView = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
        sGLSurfaceView = value;
    }

    public static Object initPlugin(String classFullName) throws Exception {
        return Class.forName(classFullName).getConstructor(Context.class).newInstance(sContext);
    }

    public static void runOnGLThread(Runnable r) {
        sGLSurfaceView.queueEvent(r);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    /**
     * Always false, and the lifecycle calls above do nothing, where the plugin layer passes these
     * on to the plugins' listeners.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
