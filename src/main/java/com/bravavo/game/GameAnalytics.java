package com.bravavo.game;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Every tracking method is an empty stub, so calls have no effect and onInit always reports
 * success.
 */
public class GameAnalytics {

    public static String accountName = "";

    /**
     * Builds a count map that is never sent anywhere; the event name is ignored.
     */
    public static void addEvetn(String strEvent) {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("count", 1);
    }

    public static void setUserLevel(int nLvl, int nVip) {
    }

    public static void rewardMoney(int nMoney, String reason) {
    }

    public static void rewardItem(String item, int nCount, String reason) {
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
