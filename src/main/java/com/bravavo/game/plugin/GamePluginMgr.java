/*
 * Composite plugin that keeps an ordered list of plugins and fans calls out to them. Lifecycle
 * callbacks go to every plugin in insertion order. Actions are routed by matching a target against
 * getPluginType or a name against getPluginName. Plugins join through addPlugin, or through
 * addPluginByName, which loads a class by name and passes it options first. setConfig reaches only
 * plugins already in the list, and the manager itself reports ready and ignores actions sent
 * straight to it.
 */
package com.bravavo.game.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.config.IGameConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePluginMgr extends AbsGamePlugin {
	private static final String m_strClassName 	= "GamePluginMgr";
	

	/**
	 * Order of addition decides call order and, for the callbacks that stop at the first true,
	 * which plugin wins.
	 */
	private List<IGamePlugin>		m_pluginList	= new ArrayList<IGamePlugin>();
	
	@Override
	public String getPluginType() {
		return m_strClassName;
	}

	@Override
	public String getPluginName() {
		return "";
	}
	
	@Override
	public boolean isReady() {
		return true;
	}
	
	/**
	 * Every plugin whose type equals actTarget exactly gets the action; actTarget must be
	 * non-null.
	 */
	public void postAction(Activity act, String actTarget, int actTag, String actMsg) {
		for(IGamePlugin plugin : m_pluginList) {
			
			if(actTarget.equals(plugin.getPluginType())) {
				plugin.doAction(act, actTag, actMsg);
			}
		}
	}
	
	/**
	 * 解析actMsg中的sdk、func、info，按插件名称分发调用
	 */
	public void postSdkAction(Activity act, String actMsg) {
		try {
			JSONObject obj = new JSONObject(actMsg);
			String sdkName = obj.getString("sdk");
			String func = obj.getString("func");
			// A missing "sdk", "func" or "info" key throws JSONException, which is printed, and
			// nothing is dispatched. Names are matched case-sensitively here.
			Object info = obj.get("info");
			
			if(sdkName != null) {
				for(IGamePlugin plugin : m_pluginList) {
					
					if(sdkName.equals(plugin.getPluginName())) {
						plugin.doActionByFuncName(act, func, info);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析actMsg中的func、info，按插件类型分发调用
	 */
	public void postActionByFuncName(Activity act, String actTarget, String actMsg) {
		try {
			JSONObject obj = new JSONObject(actMsg);
			String func = obj.getString("func");
			Object info = obj.get("info");

			for(IGamePlugin plugin : m_pluginList) {
				if(actTarget.equals(plugin.getPluginType())) {
					plugin.doActionByFuncName(act, func, info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void postReadyAction(Activity act, String actTarget, int actTag, String actPlats, String actMsg) {
		List<IGamePlugin> _list = getPlugins(actTarget);

		String platInfo = actPlats;
		if(platInfo == null) {
			platInfo = "";
		}
		
		// A null or empty plat list sends the action to every plugin of the type, whether or not
		// it is ready.
		if("".equals(platInfo)) {
			for(IGamePlugin plugin : _list) {
				plugin.doAction(act, actTag, actMsg);
			}
		} else {
			// Names are tried in order. For each name, only the first same-type plugin whose name
			// matches ignoring case is checked, and the first ready one handles the action alone.
			// For example, with "a,b", where a is not ready and b is ready, the action goes to b
			// only; if none is ready, nothing is sent.
			String[] plats = platInfo.split(",");
			for(int i = 0; i < plats.length; ++i) {
				Log.d(m_strClassName, "postReadyAction: " + plats[i]);
				boolean bDo = false;
				for(IGamePlugin plugin : _list) {
					if(plats[i].equalsIgnoreCase(plugin.getPluginName())) {
						if(plugin.isReady()) {
							Log.d(m_strClassName, "postReadyAction ready pluginName: " + plugin.getPluginName());
							plugin.doAction(act, actTag, actMsg);
							bDo = true;
						} else {
							Log.d(m_strClassName, "postReadyAction un ready pluginName: " + plugin.getPluginName());
						}
						
						break;
					}
				}
				
				if(bDo) {
					break;
				}
			}
		}

	}
	
	public List<IGamePlugin> getPlugins(String strPluginTag) {
		List<IGamePlugin> _list = new ArrayList<IGamePlugin>();
		for(IGamePlugin plugin : m_pluginList) {
			if(strPluginTag.equals(plugin.getPluginType())) {
				_list.add(plugin);
			}
		}
		return _list;
	}
	
	public void addPlugin(IGamePlugin plugin) {
		m_pluginList.add(plugin);
	}
	
	public void addPluginByName(String pluginName, Map<String, String> option) {
		// An empty name is ignored, and pluginName must be non-null.
		if(!pluginName.equals("")) {
			try {
				Class<?> pluginClass = Class.forName(pluginName);
				if(pluginClass != null) {
					// The class needs a public no-argument constructor, and an instance that is
					// not an IGamePlugin is discarded. Options are applied before the plugin joins
					// the list, and load failures are only printed.
					Object plugin = pluginClass.newInstance();
					if(plugin instanceof IGamePlugin) {
						if(plugin != null) {
							Log.e(m_strClassName, "load plugin name: " + pluginName);
							((IGamePlugin) plugin).initOption(option);
							m_pluginList.add((IGamePlugin) plugin);
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void removeAllPlugin() {
		if(m_pluginList != null) {
			for(Iterator iter = m_pluginList.iterator(); iter.hasNext();) {
				iter.remove();
			}
		}
	}
	
	@Override
	public void setConfig(IGameConfig cfg) {
		super.setConfig(cfg);
		// Plugins added after this call do not receive the config.
		for(IGamePlugin plugin : m_pluginList) {
			plugin.setConfig(cfg);
		}
	}

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doCreate(act, savedInstanceState);
		}
		
		return true;
	}

	@Override
	public void doDestroy(Activity act) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doDestroy(act);
		}

	}
	/**
	 * The manager's own action hooks do nothing; plugins are reached through postAction and the
	 * other post methods.
	 */
	@Override
	public void doAction(Activity act, int actTag, String actMsg) {
		
	}
	
	@Override
	public void doActionByFuncName(Activity act, String func, Object actMsg) {
		
	}
	
	@Override
	public void doStart(Activity act) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doStart(act);
		}

	}

	@Override
	public void doStop(Activity act) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doStop(act);
		}

	}

	@Override
	public void doResume(Activity act, boolean bNeedSwitch) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doResume(act, bNeedSwitch);
		}

	}

	@Override
	public void doPause(Activity act, boolean bNeedSwitch) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doPause(act, bNeedSwitch);
		}

	}

	@Override
	public void doSaveInstanceState(Activity act, Bundle outState) {
		for(IGamePlugin plugin : m_pluginList) {
			plugin.doSaveInstanceState(act, outState);
		}

	}
	
	@Override
	public boolean doActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Stops at the first plugin that reports handling the result, yet always reports true
		// itself.
		for(IGamePlugin plugin : m_pluginList) {
			if(plugin.doActivityResult(act, requestCode, resultCode, data)) {
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean doBackPressed(Activity act) {
		boolean bAction = false;
		// True only if some plugin consumed the back press; later plugins are not asked.
		for(IGamePlugin plugin : m_pluginList) {
			if(plugin != null) {
				if(plugin.doBackPressed(act)) {
					bAction = true;
					break;
				}
			}
		}
		
		return bAction;
	}
	
	@Override
	public void doNewIntent(Activity act, Intent intent) {
		for(IGamePlugin plugin : m_pluginList) {
			if(plugin != null) {
				plugin.doNewIntent(act, intent);
			}
		}
	}
	
	@Override
	public boolean canShowLogo() {
		boolean bRet = false;
		
		// True as soon as any plugin allows the logo.
		for(IGamePlugin plugin : m_pluginList) {
			if(plugin != null) {
				bRet = plugin.canShowLogo();
				
				if(bRet) {
					break;
				}
			}
		}
		
		return bRet;
	}
	
	@Override
	public boolean doPreCreate(Activity act, Bundle savedInstanceState) {
		// Each plugin's answer is ignored, and the manager always returns true.
		for(IGamePlugin plugin : m_pluginList) {
			if(plugin != null) {
				plugin.doPreCreate(act, savedInstanceState);
			}
		}
		return true;
	}
}
