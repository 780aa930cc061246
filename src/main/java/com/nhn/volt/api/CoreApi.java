package com.nhn.volt.api;

import com.nhn.volt.listener.CertificationListener;
import com.nhn.volt.listener.MigrationListener;
import com.nhn.volt.listener.MoveCodeListener;
import com.nhn.volt.api.config.AppInfo;

import java.util.Map;

/**
 * Account operations facade. VoltCoreImpl implements each method by forwarding to CoreManager or
 * by calling Android services directly.
 */
public interface CoreApi {
	String getAuid();
	void connect(CertificationListener certification);
	void submit(MigrationListener migration, String string, int id);
	void handleResponse(MoveCodeListener move, int controlType, String shareCode);
	void requestCode(String auth_key);
	void send(String command, CertificationListener certification);
	void sendWithParams(Map<String, String> params, final CertificationListener certification);

	long checkNonce(String value);
	String getEncodedNonce();
	String getDeviceUid();
	void copyToClipboard(String value);
	void clearSession();
	void openUrl(String url);
	String getAuidValue();
	void flushQueue();
	AppInfo getAppInfo();
	int getNetworkType();
}
