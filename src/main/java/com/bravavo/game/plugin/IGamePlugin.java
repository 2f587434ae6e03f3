/*
 * Contract each plugin meets so GamePluginMgr can pass it lifecycle events, config, options and
 * actions, and select it by type or by name.
 */
package com.bravavo.game.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.config.IGameConfig;

import java.util.Map;

public interface IGamePlugin {
	// 设置是否为debug模式
	public void setDebugMode(boolean isDebug);
	// 获取是否为debug模式
	public boolean isDebugMode();
	// 获取插件类型
	public String getPluginType();
	// 获取Plugin名称
	public String getPluginName();
	// 作为Activity的生命周期的回调
	public void setConfig(IGameConfig cfg);
	public boolean doCreate(Activity act, Bundle savedInstanceState);
	public void doDestroy(Activity act);
	
	// 是否准备完毕，用于分包使用（分包初始化时判断SDK已经准备完毕id）
	public boolean isReady();
	
	public void doAction(Activity act, int actTag, String actMsg);
	/**
	 * In AbsGamePlugin, func names a public method taking one String, which is called with
	 * actMsg's text.
	 */
	public void doActionByFuncName(Activity act, String func, Object actMsg);
	
	public void doStart(Activity act);
	public void doStop(Activity act);
	
	public void doResume(Activity act, boolean bNeedSwitch);
	public void doPause(Activity act, boolean bNeedSwitch);
	
	public void doSaveInstanceState(Activity act, Bundle outState);
	
	/**
	 * Returning true stops GamePluginMgr from offering the result to later plugins;
	 * doBackPressed's true works the same way.
	 */
	public boolean doActivityResult(Activity act, int requestCode, int resultCode, Intent data);
	
	public boolean doBackPressed(Activity act);
	public void doNewIntent(Activity act, Intent intent);
	
	public boolean canShowLogo();
	public boolean doPreCreate(Activity act, Bundle savedInstanceState);
	
	/**
	 * AbsGamePlugin reads the "debug" key here, and GamePluginMgr calls it before adding a plugin
	 * by class name.
	 */
	public void initOption(Map<String, String> option);
}
