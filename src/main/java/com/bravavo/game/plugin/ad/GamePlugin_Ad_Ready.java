/*
 * Sends an ad-readiness answer to the native side as JSON with the fields isReady, plat and ex,
 * posted through GameDispatcher with message kind "42".
 */
package com.bravavo.game.plugin.ad;

import com.bravavo.game.GameDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告是否已经就绪
 * --java发送给c++的消息
 * 
 */
public class GamePlugin_Ad_Ready
{
	/**
	 * 广告是否已经准备好
	 * @param strPlat  广告平台
	 * @param strEx  
	 */
	public static void onAdReady(boolean isReady, String strPlat, String strEx)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("isReady", isReady);
			obj.put("plat", strPlat);	
			obj.put("ex", strEx);	
		}
		catch (JSONException e)
		{
			// A JSON error is only printed, and the message is still posted with the fields that
			// were set.
			e.printStackTrace();
		}
		
		// Kind "42" keeps readiness replies apart from the "41" action events that
		// GamePlugin_Ad_Receiver sends.
		GameDispatcher.postUIMsgFromJava(
				"42", obj.toString());
	}
}
