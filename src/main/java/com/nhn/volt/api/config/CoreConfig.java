/*
 * Holds string settings in a map keyed by name. put overwrites an existing key, and reading an
 * absent key, including the "domain" key that getDomain reads, returns null.
 */
package com.nhn.volt.api.config;

import java.util.HashMap;
import java.util.Map;

public final class CoreConfig {
	private Map<String, String> values;

	public CoreConfig() {
		values = new HashMap<String, String>();
	}


	public final String getDomain() {
		return values.get("domain");
	}

	public final String getValue(String key) {
		return values.get(key);
	}
	
	public final void put(String key, String value) {
		values.put(key, value);
	}
}
