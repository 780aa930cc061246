/*
 * Declares the public operations of the core client: connecting an account, migration and
 * move-code requests, inquiries and custom parameter sends that report through listener callbacks,
 * plus nonce handling, device and app identity, clipboard, URL opening, version checking, account
 * reset and network type queries.
 */
package com.nhn.volt.api;

import com.nhn.volt.listener.CertificationListener;
import com.nhn.volt.listener.MigrationListener;
import com.nhn.volt.listener.MoveCodeListener;
import com.nhn.volt.api.config.AppInfo;

import java.util.Map;

public interface CoreApi {
	String getAuid();
	void connect(CertificationListener certification);
	void migrateAccount(MigrationListener migration, String migrationCode, int inheritType);
	void requestMoveCode(MoveCodeListener move, int inheritType, String accessToken);
	void reconfigure(String fileName);
	void requestInquiry(String message, CertificationListener certification);
	void sendWithParams(Map<String, String> params, final CertificationListener certification);

	long checkNonce(String value);
	String getEncodedNonce();
	String getDeviceUid();
	void copyToClipboard(String value);
	void checkAppVersion();
	void openUrl(String url);
	String getAuidValue();
	void resetAccount();
	AppInfo getAppInfo();
	int getNetworkType();
}
