/*
 * Builds random alphanumeric strings and reads a string as a boolean flag.
 */
package com.bravavo.game.helper;

import java.util.Random;

public class Helper_String {

	public static final String mSampleString			= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	/**
	 * 生成随机的字符串指定长度的字符串
	 */
	public static String randomString(int nLen) {
		Random random = new Random();
		 
		StringBuffer buf = new StringBuffer();
		
		int nLenSample = mSampleString.length();
		
		// Each of the nLen characters is drawn uniformly from the 62 sample characters, so a zero
		// or negative nLen gives an empty string.
		for (int i = 0; i < nLen; i++) {
			int num = random.nextInt(nLenSample);
			buf.append(mSampleString.charAt(num));
		}
		return buf.toString();
	}
	
	public static boolean toBoolean(String str) {
		if(str != null) {
			// Null or any other text gives false.
			if("1".equals(str) || "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str)
					|| "on".equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}
}
