/*
 * Wraps android.util.Log so that d, e, i, v and w calls are dropped unless setLogOpen(true) has
 * been called. The one-argument forms use the tag "MGF_Helper_Logger". toast is not gated and
 * always shows a short Toast.
 */
package com.bravavo.game.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Helper_Log
{
	private static final String LOG_TAG = "MGF_Helper_Logger";

	public static void d(String content)
	{
		if (isLogOpen())
			Log.d(LOG_TAG, content);
	}

	public static void d(String tag, String content)
	{
		if (isLogOpen())
			Log.d(tag, content);
	}

	public static void e(String content)
	{
		if (isLogOpen())
			Log.e(LOG_TAG, content);
	}

	public static void e(String tag, String content)
	{
		if (isLogOpen())
			Log.e(tag, content);
	}

	public static void i(String content)
	{
		if (isLogOpen())
			Log.i(LOG_TAG, content);
	}

	public static void i(String tag, String content)
	{
		if (isLogOpen())
			Log.i(tag, content);
	}

	public static void v(String content)
	{
		if (isLogOpen())
			Log.v(LOG_TAG, content);
	}

	public static void v(String tag, String content)
	{
		if (isLogOpen())
			Log.v(tag, content);
	}

	public static void w(String content)
	{
		if (isLogOpen())
			Log.w(LOG_TAG, content);
	}

	public static void w(String tag, String content)
	{
		if (isLogOpen())
			Log.w(tag, content);
	}

	public static void toast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Static, so one switch covers every caller. It starts false, so logging stays off until it is
	 * enabled.
	 */
	private static boolean logOpen;

	public static void setLogOpen(boolean isopen)
	{
		logOpen = isopen;
	}

	public static boolean isLogOpen()
	{
		return logOpen;
	}
}
