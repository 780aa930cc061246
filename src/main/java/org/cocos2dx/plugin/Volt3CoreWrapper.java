/*
 * Declares the native entry points that the Java plugin classes call to hand asynchronous results
 * back to the game's native layer. Each one takes the caller's slash-separated class name first.
 */
package org.cocos2dx.plugin;

public class Volt3CoreWrapper {
	// ==============================================================
	// Native methods
	// ==============================================================
	
	static native void nativeOnCertificationResult(String className, long ret);
	static native void nativeOnMigrationResult(String className, long ret);
	/**
	 * int_Type is a long here; callers pass an int, which Java widens.
	 */
	static native void nativeOnMoveCodeResult(String className, long ret, String strMove, String strValityDate, long int_Type);
	static native void nativeOnInquiryCompleteResult(String className, long ret, String strInquiryNo);
	
	static native String nativeGetCertificationNonce(String className);
	static native String nativeGetCertificationAuid(String className);
}
