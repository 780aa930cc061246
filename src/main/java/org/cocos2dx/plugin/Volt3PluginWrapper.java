/*
 * Thin static forwarder: runOnGLThread passes the runnable unchanged to
 * PluginWrapper.runOnGLThread.
 */
package org.cocos2dx.plugin;

/**
 * Hands the plugins' results to the engine's GL thread, where the native callbacks must run.
 */
public class Volt3PluginWrapper {

	public static void runOnGLThread(Runnable r) {
		PluginWrapper.runOnGLThread(r);
	}
}
