/*
 * Caches account values read from VoltPreferences when constructed and forwards writes, and some
 * reads, to that store. The constructor loads the device uuid, user id and both public keys once.
 * getUserId and getServerPublicKey re-read the store on every call, while getDeviceUuid and
 * getDevicePublicKey return the cached fields. getUserNonce uses the cached server key, so a new
 * key reaches it only after setServerPublicKey or getServerPublicKey has run. The migration code
 * is held in memory only.
 */
package com.nhn.volt.account;

import com.nhn.http.Logger;

import java.io.IOException;

/**
 * VoltPreferences에 저장된 계정 정보(디바이스 uuid, 유저 아이디, 기기 공개키, 서버 공개키, nonce)를 관리한다.
 */
public final class AccountID {

	private VoltPreferences preferences = null;
	private String userId = null;
	private String devicePublicKey = null;
	private String serverPublicKey = null;
	private String migrationCode = null;
	private String deviceUuid = null;

	/**
	 * 생성자
	 * @param p 계정 정보를 읽고 쓰는 저장소
	 */

	public AccountID(VoltPreferences p) {

		if (p == null) {
			throw new IllegalArgumentException("AccountID() : invalid argument(s).");
		}

		preferences = p;

		// A failure here is only logged: fields loaded before it keep their values, the rest stay
		// null, and the constructor still succeeds.
		try {
			deviceUuid = preferences.getDeviceUuid();
			userId = preferences.getUserId();
			devicePublicKey = preferences.getDevicePublicKey();
			serverPublicKey = preferences.getServerPublicKey();
		} catch (Exception e) {
			Logger.warn("AccountID", "fail to load info from preferences. (" + e.getMessage() + ")");
		}
	}

	public final String getDeviceUuid() {
		return deviceUuid;
	}

	public final void setMigrationCode(String migrationCode) {
		this.migrationCode = migrationCode;
	}

	public final String getMigrationCode() {
		return migrationCode;
	}

	public final void setServerPublicKey(String key) {
		preferences.setServerPublicKey(key);
		serverPublicKey = key;

	}

	public final String getServerPublicKey() {
		serverPublicKey = preferences.getServerPublicKey();
		return serverPublicKey;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
		preferences.setUserId(userId);
	}

	public final String getDevicePublicKey() {
		return devicePublicKey;
	}

	/**
	 * nonce 값을 저장한다. null이면 아무것도 하지 않는다.
	 * @param inNonce
	 * @throws IOException
	 */
	public final void saveNonce(String inNonce) throws IOException {
		Logger.debug("AccountID", "input:" + inNonce);

		if (inNonce != null) {
			preferences.saveUserNonce(inNonce);
		}
	}

	public final String getUserId() {
		// 캐시에 가지 않고 발신할 때마다 파일을 읽어온다.
		userId = preferences.getUserId();
		return userId;
	}

	public final String getUserNonce() {
		// Uses the cached serverPublicKey field without re-reading the store, so it can be null if
		// no key was stored at construction.
		return preferences.getUserNonce(serverPublicKey);
	}

	public final void loadDevicePublicKey() {
		// Each call generates a new key pair and replaces the stored and cached device public key.
		devicePublicKey = preferences.generateDevicePublicKey();

		Logger.debug("AccountID", "first public key:" + devicePublicKey);
	}

	/**
	 * Clears only the store; the cached fields here keep their old values until they are re-read.
	 */
	public final void clear() {
		preferences.clear();
	}
}
