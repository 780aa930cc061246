/*
 * Final class with a public no-argument constructor and no members.
 */
package com.nhn.volt.api;

public final class CoreConstants {
	public CoreConstants() {
	}
}
