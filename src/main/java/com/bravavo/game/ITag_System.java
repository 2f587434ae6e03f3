package com.bravavo.game;

/**
 * 配置项
 * 
 * 
 */
public interface ITag_System {

	// ############### Plugin info
	// email
	public static final String TAG_Sys_email = "sys_email";
	// crash key
	public static final String TAG_Sys_crash_id = "sys_crash_id";

}
