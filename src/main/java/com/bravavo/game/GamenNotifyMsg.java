package com.bravavo.game;

import android.app.Activity;

/**
 * 消息推送高级接口
 * 
 */
public interface GamenNotifyMsg {

	/**
	 * Implemented by the Activity itself; GameService casts the Activity to this type before
	 * calling notify_msg or notify_msg_removeAll.
	 */
	public abstract void notify_onResume(Activity _activity);// 页面可见的消息

	public abstract void notify_onPause(Activity _activity);// 页面不可见的消息

	/**
	 * @param _activity
	 * @param id
	 * @param body
	 * @param time
	 * @param type
	 */
	public abstract void notify_msg(Activity _activity, String id, String body, long time, String type);// 接收到消息

	public abstract void notify_msg_removeAll(Activity _activity);// 消息移除

}
