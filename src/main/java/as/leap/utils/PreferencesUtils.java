/*
 * Wraps SharedPreferences so that each call names the preferences file, opens it in private mode
 * and performs one read or write. Every write goes through commit(), which writes to storage
 * synchronously on the calling thread. Its success flag is discarded, so callers cannot tell when
 * a write failed. Reads fall back to the given default when the key is absent.
 */
package as.leap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesUtils {
	/**
	 * Stages every entry in one editor so the whole map lands in a single commit. Keys already in
	 * the file but not in the map are kept.
	 */
	public static void putMap(Context mContext,String prefsName,Map<String,String> map){
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		// With an empty map nothing is staged, and the commit changes nothing.
		for(Map.Entry<String, String> entry:map.entrySet()){
			spEdit.putString(entry.getKey(), entry.getValue());
		}
		spEdit.commit();
	}
	public static void putString(Context mContext, String prefsName, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putString(key, value).commit();
	}
	public static void putInt(Context mContext, String prefsName, String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putInt(key, value).commit();
	}
	public static void putBoolean(Context mContext, String prefsName, String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putBoolean(key, value).commit();
	}
	public static void putLong(Context mContext, String prefsName, String key, long value) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putLong(key, value).commit();
	}
	public static void putFloat(Context mContext, String prefsName, String key, float value) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putFloat(key, value).commit();
	}
	
	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of another type, for
	 * example one written with putLong. The default only covers a missing key.
	 */
	public static int getInt(Context mContext, String prefsName, String key, int defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	public static boolean getBoolean(Context mContext, String prefsName, String key, boolean defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	public static long getLong(Context mContext, String prefsName, String key, long defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
	public static float getFloat(Context mContext, String prefsName, String key, float defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}
	/**
	 * A null defaultValue gives null for a missing key.
	 */
	public static String getString(Context mContext, String prefsName, String key, String defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	/**
	 * Removing a key that is not present still commits, with no other effect.
	 */
	public static void remove(Context mContext, String prefsName, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.remove(key).commit();
	}
	/**
	 * Empties the whole named file, not just the keys written through this class.
	 */
	public static void clear(Context mContext, String prefsName) {
		SharedPreferences sp = mContext.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.clear().commit();
	}
}
