/*
 * Relays the game's analytics calls to the loaded plugins: each call gathers the analytics-type
 * plugins from GameService that implement IAction_Analytics and invokes the matching method on
 * each.
 */
package com.bravavo.game;

import android.app.Activity;

import com.bravavo.game.plugin.IGamePlugin;
import com.bravavo.game.plugin.analytics.IAction_Analytics;
import com.bravavo.game.plugin.analytics.ITag_Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's analytics calls (messages 8-11), handed to every loaded analytics plugin; the other
 * methods are empty and onInit always reports success.
 */
public class GameAnalytics {

    public static String accountName = "";

    /**
     * The list is rebuilt on every call, so plugins loaded after startup are included; plugins of
     * that type without the interface are skipped, and with none loaded the relaying methods do
     * nothing.
     */
    private static List<IAction_Analytics> analytics() {
    	List<IAction_Analytics> list = new ArrayList<IAction_Analytics>();
    	for (IGamePlugin plugin : GameService._mgrGamePlugin.getPlugins(ITag_Analytics.TAG_PluginType)) {
    		if (plugin instanceof IAction_Analytics) {
    			list.add((IAction_Analytics) plugin);
    		}
    	}
    	return list;
    }

    public static void addEvetn(String strEvent) {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("count", 1);
    	for (IAction_Analytics plugin : analytics()) {
    		plugin.addEvetn(strEvent);
    	}
    }

    public static void setUserLevel(int nLvl, int nVip) {
    	for (IAction_Analytics plugin : analytics()) {
    		plugin.setUserLevel(nLvl, nVip);
    	}
    }

    public static void rewardMoney(int nMoney, String reason) {
    	for (IAction_Analytics plugin : analytics()) {
    		plugin.rewardMoney(nMoney, reason);
    	}
    }

    public static void rewardItem(String item, int nCount, String reason) {
    	for (IAction_Analytics plugin : analytics()) {
    		plugin.rewardItem(item, nCount, reason);
    	}
    }

    public static void buyItem(String item, int nCount, float price) {
    }

    public static void usingItem(String item, int nCount) {
    }
    
    public static void paySuccess(String strOrderID
    		,String strIapID
    		,float payMoeny
    		,String strMoneyType
    		,float gameMoney
    		,String strPayChannel) {
    }

	public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
	
	public static boolean onInit(Activity activity) {
		return true;
    }
    	
}
