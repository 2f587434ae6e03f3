/*
 * Integer action tags that doAction switches on, plus a log tag; each tag selects one SNS
 * operation, such as login, share, a friend fetch, an invite or a like.
 */
package com.bravavo.game.plugin.sns;

public interface IActionTag_SNS {
	
	public static final String TAG_LOG= "sns";
	
	/**
	 * Answered with "32": "1" when logged in, else "0".
	 */
	public static final int TAG_ISLOGIN = 0;
	public static final int TAG_LOGIN = 1;
	public static final int TAG_LOGOUT = 2;
	public static final int TAG_SHARE = 3;
	
	public static final int TAG_GETFRIEND = 4;
	public static final int TAG_GETCANINVITEFRIEND = 5;
	public static final int TAG_INVITEFRIEND = 6;
	
	public static final int TAG_LIKE = 7;
	
}
