/*
 * Declares the calls a game makes into the core service plugin: startup, account migration and
 * move codes, inquiries, certification headers and nonce checks, plus small utilities such as
 * opening a URL or copying text. PluginType identifies this kind of plugin with the integer 7.
 */
package org.cocos2dx.plugin;

public interface InterfaceVolt3Core {

	// ==============================================================
	// Constants
	// ==============================================================

	public static final int PluginType = 7;

	// ==============================================================
	// Public methods
	// ==============================================================

	public void setDebugMode(boolean debug);

	public int checkDeviceNetworkJni();

	public void startVolt3Core();

	public String getVolt3PluginVersion();

	public String getVolt3Version();

	public void launchAndroidBrawser(String URL);

	/**
	 * The int type given here travels with the request, and the implementation hands it back
	 * beside the asynchronous result.
	 */
	public void requestVolt3MoveCode(int int_Type, String data);

	public void submitInquiryInfo(String strInfo);

	public void clearVolt3All();

	public String getCertificationAuidHeader();

	public String getCertificationDeviceuidHeader();

	public String getCertificationNonceHeader();

	public long responseHeadersJudgment(String nonce);

	public void checkCurrentAppVersion();

	public void copyTxtToChipborad(String eText);

	public String currentVolt3RequestHeads();

	public void applicationMigrationCode(String strMove, int int_Type);

	public void loadVolt3CoreGameEnv(String strUrl);

}
