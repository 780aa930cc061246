/*
 * Declares the native callback that receives the remote push registration status from
 * Volt3PushInstance.
 */
package org.cocos2dx.plugin;

public class Volt3PushWrapper {
	// ==============================================================
	// Native methods
	// ==============================================================
	
	static native void nativeOnRemotePushResult(String className, long ret);
	
}
