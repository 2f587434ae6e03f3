/*
 * Contract for a key-value game configuration with typed lookups, presence checks and writes, plus
 * a plugin class-name list that callers can read and extend.
 */
package com.bravavo.game.config;

import java.util.List;
import java.util.Map;

public interface IGameConfig
{
	String getString(String key);

	String[] getStringArray(String key);

	Map getMap(String key);

	boolean containsKey(String key);

	boolean containsKeys(String[] keys);

	void put(String key, Object value);
	
	List<String> getPlugins();
	void addPlugins(List<String> plugins);
}
