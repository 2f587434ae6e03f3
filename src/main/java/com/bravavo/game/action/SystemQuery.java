/*
 * Parses a message as JSON and reads its actSession and actNotifyName strings. Malformed JSON or a
 * missing field raises JSONException, which is caught and printed.
 */
package com.bravavo.game.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemQuery
{
	public static void query_sdcard(Context context,String strMsg){
			try
			{
				JSONObject jsonObject = new JSONObject(strMsg);
				jsonObject.getString("actSession");
				jsonObject.getString("actNotifyName");
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
	}
}
