/*
 * Holds game settings in an untyped key-value map, alongside a list of plugin class names. The
 * typed getters return null when the key is absent or the stored value is null; for arrays and
 * maps they also return null when the value has another type. getString casts without a type
 * check, so a non-String value throws ClassCastException. addPlugins appends only names not
 * already listed, so the three defaults stay first.
 */
package com.bravavo.game.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameConfig implements IGameConfig
{
	/**
	 * Raw storage shared by put and every getter; put accepts any Object, so the getters decide
	 * how each value is read.
	 */
	private Map _kv = new HashMap();
	
	/**
	 * getPlugins returns this same list object, so changes a caller makes to it change the
	 * configuration too.
	 */
	private List<String> m_listPlugins = new ArrayList<String>(
			Arrays.asList("com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils",
					"com.bravavo.game.plugin.ad.GamePlugin_Ad_ILS",
					"com.bravavo.game.plugin.faq.GamePlugin_Faq_Ils" ));
	
	@Override
	public String getString(String strKey)
	{
		String strValue = null;
		if(_kv.containsKey(strKey)){
			Object obj = _kv.get(strKey);
			if(obj != null){
				strValue = (String)obj;
			}
		}
		return strValue;
	}

	@Override
	public String[] getStringArray(String strKey)
	{
		String[] strValue = null;

		if(_kv.containsKey(strKey)){
			Object obj = _kv.get(strKey);
			if(obj != null){
				// Accepts a value whose runtime class is String[]; a String or an int[], for
				// example, leaves the result null.
				if(obj.getClass().isAssignableFrom(String[].class))
					strValue = (String[])obj;
			}
		}

		return strValue;
	}

	@Override
	public Map getMap(String strKey)
	{
		Map mapValue = null;

		if(_kv.containsKey(strKey)){
			Object obj = _kv.get(strKey);
			if(obj != null){
				// Any object that implements Map is returned here. Anything else gives null.
				if(obj instanceof Map)
					mapValue = (Map)obj;
			}
		}

		return mapValue;
	}

	@Override
	public boolean containsKey(String strKey)
	{
		return _kv.containsKey(strKey);
	}

	@Override
	public boolean containsKeys(String[] strKeys)
	{
		// An empty array gives true. The loop stops at the first missing key: {"a","b"} with only
		// "a" stored returns false when "b" is checked.
		boolean bRet = true;
		for(String it : strKeys){			
			if(!_kv.containsKey(it)){
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	@Override
	public void put(String key, Object value)
	{
		_kv.put(key, value);
	}
	
	@Override
	public List<String> getPlugins()
	{
		return m_listPlugins;
	}
	
	@Override
	public void addPlugins(List<String> plugins)
	{
		if(plugins != null){			
			for(String str : plugins){
				// contains uses equals, so a name repeated inside the argument list is still added
				// only once.
				if(!m_listPlugins.contains(str))
					m_listPlugins.add(str);
			}
		}
	}
}
