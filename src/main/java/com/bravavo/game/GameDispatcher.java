/*
 * Bridges Java and the native game through static state set up by init and setGLSurfaceView: a
 * context, a GL view and a main-thread handler. Java-to-game messages go through
 * postUIMsgFromJava, which turns the numeric id into a Message; m_uiHandler then turns it back
 * into a string and hands it to the native postMsgFromJava. Game-to-Java messages arrive in
 * postMsgFromC, which after 100 ms hands them to GameService.onReceiverMsgFromGame.
 * postMsgFromGame, after the same delay, looks up a class by name and calls one of its methods
 * through reflection. init must run before toast or either delayed path can reach a context,
 * because both read sContext.
 */
package com.bravavo.game;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * 封装所有Java与C代码的交互
 * 
 */
public class GameDispatcher {

	/**
	 * Log tag for runOnGLThread; the other logging in this class uses its own tag strings.
	 */
	private final static String TAG = "GameHandler";
	// 当前游戏Activity
	protected static Context sContext = null;
	// 游戏GLSurface
	protected static GLSurfaceView sGLSurfaceView = null;

	/**
	 * Created in the first init call on that caller's thread; while it is null, runOnMainThread
	 * falls back to Activity.runOnUiThread.
	 */
	protected static Handler sMainThreadHandler = null;
	
	/**
	 * Like the other no-argument Handlers here, it binds to the Looper of the thread that first
	 * initializes GameDispatcher, so toasts appear on that thread.
	 */
	public static Handler toastHandle = new Handler();

	/**
	 * Turns msg.what back into its decimal string, so id 100 reaches native code as "100". msg.obj
	 * is dereferenced, so every message must carry a non-null obj.
	 */
	public static Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 这里的整型占位符，必须定义成String。
			// 切记非常重要
			postMsgFromJava("" + msg.what, msg.obj.toString());
		}
	};

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		sContext = context;
		// Only the first init creates the handler; later calls replace the context but keep the
		// original handler and its thread.
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler();
		}
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * 请求在GL线程执行一个序列
	 * 
	 * @param r
	 *            序列
	 */
	public static void runOnGLThread(Runnable r) {
		// With no GL view set, the runnable runs synchronously on the calling thread instead of
		// being queued.
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			Log.i(TAG, "call back invoked on main thread");
			// invoke the call back
			r.run();
		}
	}

	public static void runOnMainThread(Runnable r) {
		// The handler wins over the Activity; if neither is available, r is never run.
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(r);
		} else if (sContext != null && sContext instanceof Activity) {
			Activity act = (Activity) sContext;
			act.runOnUiThread(r);
		}
	}

	/**
	 * 弹出提示
	 * 
	 * @param info
	 */
	public static void toast(final String info) {
		// The worker thread does nothing but post to toastHandle, so the Toast itself is built on
		// that handler's thread using sContext.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				toastHandle.post(new Runnable() {
					public void run() {
						Toast.makeText(sContext, info, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		th.start();
	}

	/**
	 * 本地JNI层，用来发消息，必须写在 GameDispatcher
	 * 
	 * @param strMsgID
	 * @param strMsg
	 */
	private static native void postMsgFromJava(String strMsgID, String strMsg);

	/**
	 * 通过UI线程的Handler把消息发给游戏
	 * 
	 * @param strMsgID
	 *            消息ID
	 * @param strMsg
	 *            消息内容
	 * */
	public static void postUIMsgFromJava(String strMsgID, String strMsg) {
		Message msg = new Message();
		// strMsgID must be a decimal integer or parseInt throws NumberFormatException. For example
		// "100" becomes what=100, and m_uiHandler turns it back into "100".
		msg.what = Integer.parseInt(strMsgID);
		msg.obj = strMsg;
		m_uiHandler.sendMessage(msg);
		Log.i("postUIMsgFromJava", strMsgID + "   -->  " + strMsg);
	}

	/**
	 * Shared by postMsgFromC and postMsgFromGame; both post with a 100 ms delay on this handler's
	 * thread.
	 */
	public static Handler sHandler = new Handler();

	/**
	 * 用平台工具发送消息(用主线程)
	 * 
	 * @param strMsgID
	 * @param strMsg
	 */
	public static void postMsgFromC(final String strMsgID, final String strMsg) {
		final Logger logger = Logger.getLogger("game_to_plat");
		logger.info(strMsgID + "_" + strMsg);
		// sContext is checked when the runnable runs, not when it is posted, and getContext() is
		// cast to Activity, so the context must be an Activity.
		sHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (sContext != null) {
					GameService.onReceiverMsgFromGame((Activity) getContext(), strMsgID, strMsg);
				}
			}
		}, 100L);

	}

	/**
	 * 用平台工具发送消息(用主线程)
	 * 
	 * @param strCls
	 * @param strAction
	 * @param strMsg
	 */
	public static void postMsgFromGame(final String strCls, final String strAction, final String strMsg) {
		final Logger logger = Logger.getLogger("game_to_plat");
		logger.info(strAction + "_" + strMsg);
		
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sContext != null) {
					String clsName = strCls;
					// A name with no dot is treated as a simple class name in the action package,
					// e.g. "Share" becomes com.bravavo.game.action.Share.
					if (clsName.lastIndexOf(".") < 0){
						clsName = "com.bravavo.game.action." + strCls;
					}
					try {
						// The target must be a public method with parameters (Context, String).
						// invoke passes the Class object as the receiver, which a static method
						// ignores. A null strMsg skips the call.
						Class<?> clazz = Class.forName(clsName);
						// 获取指定名称和参数的方法
						Method method =clazz.getMethod(strAction, Context.class, String.class);
						// 如果这个方法不为空，并且传来的消息不为空，就执行
						if (method != null && strMsg != null) {
							method.invoke(clazz, sContext, strMsg);
						}
						
					} catch (ClassNotFoundException e) {
						// Every reflection failure is only printed; the caller gets no result or
						// error back.
						e.printStackTrace();
					}catch (NoSuchMethodException e) {
						e.printStackTrace();
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
					}catch (IllegalAccessException e) {
						e.printStackTrace();
					}catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}, 100L);

	}
	
	
	/**
	 * Runs synchronously on the calling thread, unlike the delayed message paths. A null info is
	 * ignored, and the context is cast to Activity.
	 */
	public static void configFromGame(String info) {
		if (info!=null) {
			GameService.onReceiverConfigMsgFromGame((Activity) getContext(), info);
		}
	}
}
