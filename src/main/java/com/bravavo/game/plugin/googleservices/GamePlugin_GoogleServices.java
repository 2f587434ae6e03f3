/*
 * Plugin for Google services that carries no function of its own: creation and activity results
 * return false, and doAction with a numeric tag does nothing. Only the by-name path produces a
 * reply, which onBackcall builds as a JSON object with func, ret and info keys and posts to the UI
 * as message 50.
 */
package com.bravavo.game.plugin.googleservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.GameDispatcher;
import com.bravavo.game.plugin.AbsGamePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google services plugin whose lifecycle hooks are all empty; each function call is answered
 * through onBackcall.
 */
public class GamePlugin_GoogleServices extends AbsGamePlugin{

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState) {
		return false;
	}

	@Override
	public void doDestroy(Activity act) {
		
	}

	@Override
	public void doStart(Activity act) {
		
	}

	@Override
	public void doStop(Activity act) {
		
	}

	@Override
	public void doResume(Activity act, boolean isBefore) {
		
	}

	@Override
	public void doPause(Activity act, boolean isBefore) {
		
	}

	@Override
	public void doSaveInstanceState(Activity act, Bundle outState) {
		
	}

	@Override
	public boolean doActivityResult(Activity act, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	@Override
	public String getPluginType() {
		return ITag_GoogleServices.IPluginType;
	}

	@Override
	public String getPluginName() {
		// Callers get null rather than a name from this plugin.
		return null;
	}

	@Override
	public void doAction(Activity act, int actTag, String actMsg) {
		
	}

	/**
	 * No Google services function is carried, so each call is answered as not done.
	 */
	@Override
	public void doActionByFuncName(Activity act, String func, Object actMsg) {
		// A null message becomes an empty info string, so info is never null in the reply.
		onBackcall(func, actMsg == null ? "" : actMsg.toString(), false);
	}

	/**
	 * Example: func "login", info "" and bRet false give a JSON object with func "login", ret
	 * false and info "", posted as UI message 50 (key order is not fixed).
	 */
	public void onBackcall(String func, String info, boolean bRet) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("func", func);
			obj.put("ret", bRet);
			obj.put("info", info);
		} catch (JSONException e) {
			// If a put throws, for example on a null func, the later keys are skipped and the
			// partial object is still posted.
			e.printStackTrace();
		}
		GameDispatcher.postUIMsgFromJava("50", obj.toString());
	}

}
