/*
 * Declares the push plugin's entry points: setup, enabling and disabling remote push, scheduling
 * and cancelling local notifications by name, dialog mode, and version queries.
 */
package org.cocos2dx.plugin;

/**
 * Contract the cocos2dx plugin layer calls into. Remote push results come back through
 * Volt3PushWrapper native callbacks.
 */
public interface InterfaceVolt3Push {

	public void cancelAllLocalNotification();

	/**
	 * Notifications are identified by name, so cancelling uses the same name that was given when
	 * registering.
	 */
	public void cancelLocalNotificationWithName(String pushName);

	public void disableRemoteNotification();

	public void enabelRemoteNotification();

	public void enableLocalPushDialog();

	public String getVolt3PluginVersion();

	public String getVolt3Version();

	public void loadVolt3PushGameEnv(String env);

	public void registerLocalNotificationAt(long timestamp, String pushName, String msg);

	public void registerLocalNotificationNow(String pushName, String msg);

	public void registerLocalNotificationRepeat(long timestamp, int interval, String pushName, String msg);

	public void setDebugMode(boolean debug);

	public void startInitVolt3Push();

}
