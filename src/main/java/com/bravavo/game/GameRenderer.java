/*
 * Extends the cocos2d-x renderer to tell its GameActivity when the GL surface exists. After the
 * base class sets up the surface, it sends a Message with what=1 to the activity's myHandler.
 */
package com.bravavo.game;

import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

class GameRenderer extends Cocos2dxRenderer {

	// 关联的游戏Activity
	public GameActivity mGameActivity = null;

	public GameRenderer(GameActivity activity) {
		mGameActivity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		if (mGameActivity != null) {
			// 通知Activity画面已创建
			Message message = new Message();
			// onSurfaceCreated runs on the GL thread; sending through myHandler moves the notice
			// onto that handler's thread.
			message.what = 1;
			mGameActivity.myHandler.sendMessage(message);
		}
	}
}
