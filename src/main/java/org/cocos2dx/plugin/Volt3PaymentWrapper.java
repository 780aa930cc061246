package org.cocos2dx.plugin;

/**
 * Purchase result callback. The first argument is the slash-separated path of the Java class
 * raising the result.
 */
public class Volt3PaymentWrapper {
	// ==============================================================
	// Native methods
	// ==============================================================

	static native void nativeOnPurchaseItemResult(String className, int ret, String msg);
}
