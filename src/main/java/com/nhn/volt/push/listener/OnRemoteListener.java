/*
 * Declares the single callback that remote push registration reports to, with its status and text
 * together.
 */
package com.nhn.volt.push.listener;

/**
 * Receives the outcome of remote push registration: 1 once the push server has the token, 0 on
 * failure, with a message or the token.
 */
public interface OnRemoteListener {
	void onRemotePushRegistComplete(long ret, String registId);
}
