/*
 * Base plugin with default behaviour. It stores the debug flag, activity and config, reports not
 * ready and no logo, and dispatches named actions by reflection to public one-String methods on
 * the concrete subclass.
 */
package com.bravavo.game.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.config.IGameConfig;
import com.bravavo.game.helper.Helper_String;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class AbsGamePlugin implements IGamePlugin {

	protected boolean				m_bIsDebugMode 	= false;
	protected Activity				_activity 		= null;
	public IGameConfig				_config			= null;
	
	@Override
	public void setDebugMode(boolean isDebug) {
		m_bIsDebugMode 	= isDebug;
	}
	
	@Override
	public boolean isDebugMode() {
		return m_bIsDebugMode;
	}
	
	public void setActivity(Activity act) {
		_activity = act;

	}
	
	@Override
	public void setConfig(IGameConfig cfg) {
		_config = cfg;
	}
	
	/**
	 * False when no config is set; otherwise, the config's containsKeys answer.
	 */
	public boolean checkConfig(String[] keys) {
		if(_config != null) {
			return _config.containsKeys(keys);
		}
		return false;
	}
	
	@Override
	public boolean isReady() {
		return false;
	}
	
	@Override
	public void doActionByFuncName(Activity act, String func, Object actMsg) {
		Class<?> cl = getClass();
		try {
			// func must name a public method, declared or inherited, that takes one String. actMsg
			// is passed as its toString text, so a JSONObject arrives as JSON text. A null actMsg
			// calls nothing, and lookup or call failures are only printed.
			Method addMethod = cl.getMethod(func, String.class);
			if(addMethod != null) {
				if(actMsg != null) {
					addMethod.invoke(this, actMsg.toString());
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
 
	@Override
	public boolean doBackPressed(Activity act) {
		return false;
	}
	
	@Override
	public void doNewIntent(Activity act, Intent intent) {
		
	}
	
	@Override
	public boolean canShowLogo() {
		return false;
	}
	
	@Override
	public boolean doPreCreate(Activity act, Bundle savedInstanceState) {
		return true;
	}
	
	@Override
	public void initOption(Map<String, String> option) {
		if(option != null) {
			for(Map.Entry<String, String> entry : option.entrySet()) {
				if(entry.getKey().equalsIgnoreCase("debug")) {
					// A "debug" key in any case with a value Helper_String accepts as true turns
					// debug on; no value ever turns it off here.
					if(Helper_String.toBoolean(entry.getValue())) {
						this.setDebugMode(true);
					}
				}
			}
		}
	}
}
