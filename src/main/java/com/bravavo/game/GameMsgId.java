/*
 * Constant table of message ids shared by both sides of the bridge. Its int fields are the case
 * labels in GameService.onReceiverMsgFromGame, and the ids Java sends back to the game. As
 * interface fields they are implicitly static final, which lets them serve as switch constants.
 */
package com.bravavo.game;

/**
 * 消息ID
 * 
 */
public interface GameMsgId {

	// 允许打开浏览器
	public static int openBrower_ids = 2;

	// #################################### tag
	// General的消息使用 1开头

	public static int system_ids = 1; // 系统
	/**
	 * String keys are function names passed to GamePluginMgr.postActionByFuncName, not numeric
	 * message ids.
	 */
	public static String msg_analytics = "analytics"; // 统计分析
	public static String msg_faq = "faq"; // faq, 反馈，bug
	public static String msg_sdk = "sdk"; // sdk
	public static String msg_system_service = "system_service"; // system_service 连网系统

	// #################################### 申明右边流程与消息一一对应
	// 消息发个C使用，1-100 GENERAL，
	public static int notify_msg_reg_ids = 12; // 通知注册
	/**
	 * Besides these ids, the dispatcher switch also handles the bare literals 3, 4 and 8 to 11.
	 */
	public static int notify_msg_remove_ids = 13; // 通知移除

	// 评分IDs
	public static int review_canShow_ids = 14;
	public static int review_choice_ids = 15;

	/**
	 * Both pay ids go to the "pay" plugin, 16 as action 0 and 19 as action 1.
	 */
	public static int pay_ids = 16;// 支付请求
	public static int pay_verify_ids = 19;// 支付确认请求

	// 用户绑定，
	public static int phone_uid = 100;// 上报给C，我自己看

	// sns
	public static int sns_ids_islogin = 32;
	/**
	 * Ids 32 to 39 map to "sns" action codes: 32→0, 33→1, 34→2, 39→3, 35→4, 36→5, 37→6, 38→7.
	 */
	public static int sns_ids_login = 33;
	public static int sns_ids_logout = 34;
	public static int sns_ids_getFriendlist = 35;
	public static int sns_ids_getCanInviteFriendlist = 36;
	public static int sns_ids_inviteFriendlist = 37;
	public static int sns_ids_like = 38;
	public static int sns_ids_share = 39;

	// ad
	public static int ad_show = 40;// 广告触发2
	public static int ad_receiver = 41;// 广告触发2
	/**
	 * The dispatcher forwards this with type -1 and the raw message as the platform argument.
	 */
	public static int ad_ready = 42; // 广告准备

	/**
	 * Routed to the plugin function named "google_services".
	 */
	public static int google_services = 50; // 谷歌服务

	// #################################### tag 60 以上标记用户自定义，特殊操作
	public static int tag_faq = 60;
	/**
	 * Ids 60 to 90 forward the raw message string. Id 90 is answered on a worker thread, and the
	 * reply goes back to the game under the same id.
	 */
	public static int tag_analytics = 70;
	public static int tag_sdk = 80;
	public static int tag_system_service = 90;

	// config
	public static String urlShort = "http://bit.ly/1038wCW";

}
