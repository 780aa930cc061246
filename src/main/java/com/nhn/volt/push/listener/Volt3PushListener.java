/*
 * Declares the one callback through which token creation reports back.
 */
package com.nhn.volt.push.listener;

/**
 * Receives the outcome of GCM token creation: 1 on success, 0 and the error text on failure.
 */
public interface Volt3PushListener {
	void processFinish(long status, String data);
}
