/*
 * Stand-in for the cocos2d-x engine's GL view. No renderer runs: events queued for the GL thread
 * run in order on one thread named "GLThread".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Handler sGLHandler;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        synchronized (Cocos2dxGLSurfaceView.class) {
            if (sGLHandler == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                sGLHandler = new Handler(thread.getLooper());
            }
        }
        // All views share this one thread, which is never stopped; GLSurfaceView gives each view
        // its own.
        sGLHandler.post(r);
    }
}
