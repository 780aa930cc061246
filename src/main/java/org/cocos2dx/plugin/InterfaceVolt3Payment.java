/*
 * Declares the payment plugin's entry points: initialising with a key, environment and debug
 * settings, and buying a given count of an item.
 */
package org.cocos2dx.plugin;

/**
 * Contract the cocos2dx plugin layer calls into. Purchase results come back through
 * Volt3PaymentWrapper native callbacks.
 */
public interface InterfaceVolt3Payment {

	public void initVolt3Payment(String key);

	public void loadVolt3PaymentGameEnv(String path);

	public void purchaseItem(String itemId, int count);

	public void setBuildEnviroment(int mode);

	public void setDebugMode(boolean debug);

}
