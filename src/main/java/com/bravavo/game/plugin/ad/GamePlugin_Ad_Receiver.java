/*
 * Defines the action names for ad events and sends each event to the native side. onAdAction packs
 * the action, the platform and an extra string into a JSON object with the fields act, plat and
 * ex. It posts that object through GameDispatcher with message kind "41".
 */
package com.bravavo.game.plugin.ad;

import com.bravavo.game.GameDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告消息接收
 * --java发送给c++的消息
 * 
 */
public class GamePlugin_Ad_Receiver
{
	/**
	 * 广告显示了
	 */
	public final static String Tag_Ad_Receiver_Action_Show = "show";

	/**
	 * 广告加载
	 */
	public final static String Tag_Ad_Receiver_Action_Loading = "load";
	
	/**
	 * 广告点击了
	 */
	public final static String Tag_Ad_Receiver_Action_Click = "click";
	
	/**
	 * 广告结束了
	 */
	public final static String Tag_Ad_Receiver_Action_Finish = "finish";
	
	/**
	 * 广告被取消了
	 */
	public final static String Tag_Ad_Receiver_Action_Cancel = "cancel";
	
	/**
	 * 广告加载失败
	 */
	public final static String Tag_Ad_Receiver_Action_LoadFailure = "load_failure";
	
	/**
	 * 回到c++的广告事件
	 * @param strAction  事件key
	 * @param strPlat    平台
	 * @param strEx      附加参数
	 */
	public static void onAdAction(String strAction, String strPlat, String strEx)
	{
		// For example, a failed "ils" load gives act=load_failure, plat=ils and ex empty.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("act", strAction);
			obj.put("plat", strPlat);	
			obj.put("ex", strEx);	
		}
		catch (JSONException e)
		{
			// A JSON error is only printed, and the object built so far is still posted.
			e.printStackTrace();
		}
		
		GameDispatcher.postUIMsgFromJava(
				"41", obj.toString());
	}
}
