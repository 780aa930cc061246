/*
 * Immutable holder for the identity values given to the constructor; the getters return them
 * unchanged, and the OS type is always the Android constant.
 */
package com.nhn.volt.api.config;

/**
 * The app's identity as the servers see it: the game id from the manifest, the app version and
 * the Android release.
 */
public final class AppInfo {
	/**
	 * OS code that the servers get for Android.
	 */
	private static final int OS_TYPE_ANDROID = 2;

	private final String gameId;
	private final String appVersion;
	private final String osVersion;

	public AppInfo(String gameId, String appVersion, String osVersion) {
		this.gameId = gameId;
		this.appVersion = appVersion;
		this.osVersion = osVersion;
	}

	public final String getGameId() {
		return gameId;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	/**
	 * Returns 2 for every instance; no constructor argument affects it.
	 */
	public final int getOsType() {
		return OS_TYPE_ANDROID;
	}
}
