/*
 * Static facade between the game and platform plugins, holding the config, one GamePluginMgr and
 * the last Activity seen. Lifecycle hooks forward to the manager. onReceiverMsgFromGame switches
 * on the numeric id and routes each message to a plugin action, an Intent, a notification
 * interface or analytics, while replies return through GameDispatcher.postUIMsgFromJava.
 * setGameConfig must run before initPlugin, the create hooks and onResume, since they read
 * _config.
 */
package com.bravavo.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.config.IGameConfig;
import com.bravavo.game.helper.Helper;
import com.bravavo.game.helper.Helper_Json;
import com.bravavo.game.helper.Helper_Log;
import com.bravavo.game.helper.Helper_System_Service;
import com.bravavo.game.plugin.GamePluginMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部接口管理器
 */

public class GameService {

	public static final String TAG = "GameService";
	public static final String TIPS_CHOSE_MAIL = "Select the mail application";

	
	/**
	 * Set true only by initPlugin when both the manager and the config exist; cleared by
	 * cleanAllPlugin.
	 */
	private static boolean _mgrGamePluginHasInit = false;
	
	/**
	 * 游戏的插件管理器，将完成的由本平台提供的插件进行管理
	 */
	public static GamePluginMgr _mgrGamePlugin = new GamePluginMgr();
	// 配置
	public static IGameConfig _config = null;

	/**
	 * Overwritten with the activity passed in by every incoming game message.
	 */
	public static Activity sActivity = null;
	
	/**
	 * 设置配置文件
	 * @param conf
	 */
	public static void setGameConfig(IGameConfig conf){
		_config = conf;
	}
	

	/**
	 * 接收并处理游戏发来的配置消息
	 * 
	 * @param _act
	 * @param info
	 */
	public static void onReceiverConfigMsgFromGame(Activity _act, String info) {
		// Config is read once. The JSON is parsed in full before any put, so malformed input is
		// printed and nothing is stored. Each non-empty key is stored as getString(key), so
		// {"k":"v"} becomes put("k","v").
		IGameConfig config = _config;
		try {
			if (config != null) {
				JSONObject jsonObject = new JSONObject(info);
				Iterator<?> it = jsonObject.keys();
	            while (it.hasNext()) {
	                String key = it.next().toString();
					if (key!=null && !"".equals(key)) {
						_config.put(key, jsonObject.getString(key));
					}
	                
	            }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插件是否已经初始化
	 * 
	 * @return
	 */
	public static boolean hasInitPlugin() {
		return _mgrGamePluginHasInit;
	}
	
	/**
	 * 控制层面，接收游戏发来的消息
	 * 
	 * @param _act
	 * @param strPluginType
	 * @param strPluginName
	 * @param strAction
	 * @param strMsg
	 */
	public static void onReceiverMsg(Activity _act, String strPluginType, String strPluginName, String strAction, String strMsg) {
	}
	
	/**
	 * 清理掉所有的插件
	 */
	public static void cleanAllPlugin(){
		// The flag is cleared before the plugins are removed.
		_mgrGamePluginHasInit=false;
		_mgrGamePlugin.removeAllPlugin();
	}

	
	public static void initPlugin(List<String> _list) {
		Log.e(TAG, "initPlugin ");
		if (_mgrGamePlugin != null && _config!=null) {
			// The loop walks the config's whole plugin list after the additions, not only _list.
			_config.addPlugins(_list);
			List<String> list_plugin = _config.getPlugins();
			String signString = "--";
			String splitString = ":";
			
			HashMap<String, String> mapTemp = new HashMap<String, String>();
			List<String> strTemp_Option = new ArrayList<String>();
			for (String strTemp : list_plugin) {
				// The same map instance is cleared for each entry and passed to addPluginByName.
				mapTemp.clear();
				String clsName = strTemp;
				int indexOf = strTemp.indexOf(signString);
				// Entry format is "class--key:value--key:value--". Tracing "a.B--x:1--y:2--": the
				// class is "a.B", then "x:1" and "y:2" are cut out, and the loop ends when no
				// later "--" is found. The last option needs a trailing "--", so "a.B--x:1" yields
				// no options. An entry starting with "--", or without one, is used whole as the
				// class name.
				if (indexOf > 0) {
					// 获取类路径
					clsName = strTemp.substring(0, indexOf);
					while (indexOf > 0 && indexOf < strTemp.length()) {
						int nextIndex = strTemp.substring(indexOf + signString.length()).indexOf(signString);
						if (nextIndex > 0) {
							String strOption = strTemp.substring(indexOf + signString.length(), indexOf + signString.length() + nextIndex);
							indexOf = indexOf + signString.length() + nextIndex;

							if (strOption != null && strOption.length() >= 1) {
								nextIndex = strOption.indexOf(splitString);
								// A key must be non-empty; the value is everything after the first
								// ':'.
								if (nextIndex > 0) {
									mapTemp.put(strOption.substring(0, nextIndex), strOption.substring(nextIndex + splitString.length()));
								}
							}
						} else {
							indexOf = nextIndex;
						}
					}
				}
				
				_mgrGamePlugin.addPluginByName(clsName, mapTemp);
			}
			_mgrGamePluginHasInit = true;
		}
	}

	/**
	 * 接收并处理游戏发来的消息
	 * 
	 * @param _act
	 * @param strMsgID
	 * @param strMsg
	 */
	public static void onReceiverMsgFromGame(Activity _act, String strMsgID, String strMsg) {
		sActivity = _act;

		if (sActivity != null) {
			// strMsgID must be numeric or parseInt throws; ids without a case fall to default and
			// are ignored.
			int iMsgId = Integer.parseInt(strMsgID);
			String[] info;
			switch (iMsgId) {
			case GameMsgId.openBrower_ids:
				// 打开一个网址
				String url = strMsg;
				if (!(url.startsWith("http://") || url.startsWith("https://"))) {
					url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				sActivity.startActivity(browserIntent);
				break;
			// Id 3 wraps the text as {"func":"open_mail","info":...} and sends it to the faq
			// plugin function.
			case 3:
				// 邮件反馈
				Bundle bundle = new Bundle();
				bundle.putString("func", "open_mail");
				bundle.putString("info", strMsg);
				Log.e("mai", Helper_Json.toJsonString(bundle));
				_mgrGamePlugin.postActionByFuncName(sActivity, GameMsgId.msg_faq, Helper_Json.toJsonString(bundle));
				break;
			case 4: {
				// 分享文本与图片
				info = strMsg.split("@");
				String info_text = info[1];
				String info_img = info[2];
				String info_img_local = info[3];
				String s = GameMsgId.urlShort + "\n" + info_text;
				if (!"".equals(info_img)) {
					info_img = GameMsgId.urlShort;
				}
				if (info_img_local != null && !info_img_local.equals("") && !"".equals(info_img)) {
				}
				break;
			}
			case GameMsgId.tag_faq:
				_mgrGamePlugin.postActionByFuncName(sActivity, GameMsgId.msg_faq, strMsg);
				break;
			case GameMsgId.google_services:
				_mgrGamePlugin.postActionByFuncName(sActivity, "google_services", strMsg);
				break;
			case GameMsgId.sns_ids_like:
				// 点赞
				_mgrGamePlugin.postAction(sActivity, "sns", 7, strMsg);
				break;
			case GameMsgId.sns_ids_share:
				// 分享
				_mgrGamePlugin.postAction(sActivity, "sns", 3, strMsg);
				break;
			case GameMsgId.sns_ids_islogin:
				// 查询是否已经登陆
				if (_mgrGamePlugin != null) {
					_mgrGamePlugin.postAction(sActivity, "sns", 0, strMsg);
				}
				break;
			case GameMsgId.sns_ids_login:
				// 请求一个登陆
				if (_mgrGamePlugin != null) {
					_mgrGamePlugin.postAction(sActivity, "sns", 1, strMsg);
				}
				break;
			case GameMsgId.sns_ids_logout:
				// 请求一个登出
				_mgrGamePlugin.postAction(sActivity, "sns", 2, strMsg);
				break;
			case GameMsgId.sns_ids_getFriendlist:
				// 请求社交平台的好友列表
				_mgrGamePlugin.postAction(sActivity, "sns", 4, strMsg);
				break;
			case GameMsgId.sns_ids_getCanInviteFriendlist:
				// 请求可邀请的好友列表
				_mgrGamePlugin.postAction(sActivity, "sns", 5, strMsg);
				break;
			case GameMsgId.sns_ids_inviteFriendlist:
				// 邀请好友
				_mgrGamePlugin.postAction(sActivity, "sns", 6, strMsg);
				break;
			case GameMsgId.pay_ids:
				// 付费请求
				if (_mgrGamePlugin != null) {
					Log.e("xx","GameMsgId.pay_ids");
					_mgrGamePlugin.postAction(sActivity, "pay", 0, strMsg);
				}
				break;
			case GameMsgId.pay_verify_ids:
				// 付费确认请求
				if (_mgrGamePlugin != null) {
					_mgrGamePlugin.postAction(sActivity, "pay", 1, strMsg);
				}
				break;
			case GameMsgId.notify_msg_reg_ids:
				// Requires the keys id, body, type and a long time. A missing key throws
				// JSONException, which is printed, and nothing is forwarded. Only an activity
				// implementing GamenNotifyMsg receives it.
				try {
					JSONObject obj = new JSONObject(strMsg);
					String notify_id = obj.getString("id");
					String notify_body = obj.getString("body");
					String notify_type = obj.getString("type");
					long notify_time = obj.getLong("time");
					if (sActivity instanceof GamenNotifyMsg) {
						GamenNotifyMsg _msg = (GamenNotifyMsg) sActivity;
						_msg.notify_msg(sActivity, notify_id, notify_body, notify_time, notify_type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GameMsgId.notify_msg_remove_ids:
				if (sActivity instanceof GamenNotifyMsg) {
					GamenNotifyMsg _msg = (GamenNotifyMsg) sActivity;
					_msg.notify_msg_removeAll(sActivity);
				}
				break;
			case GameMsgId.review_canShow_ids:
				try {
					JSONObject obj = new JSONObject(strMsg);
					String notify_id = obj.getString("id");
					String notify_body = obj.getString("body");
					String notify_type = obj.getString("type");
					long notify_time = obj.getLong("time");
					if (sActivity instanceof GamenNotifyMsg) {
						GamenNotifyMsg _msg = (GamenNotifyMsg) sActivity;
						_msg.notify_msg(sActivity, notify_id, notify_body, notify_time, notify_type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GameMsgId.review_choice_ids:
				int type = Integer.parseInt(strMsg);
				Helper.doReview_googlePlay(sActivity);
				break;
			case GameMsgId.ad_show:
				// Needs action, an int type and plat, while info falls back to "" through
				// optString. {"type":2,"plat":"x"} plus action gives
				// postReadyAction(act,"ad",2,"x","").
				try {
					JSONObject obj = new JSONObject(strMsg);
					String notify_id = obj.getString("action");
					int notify_type = obj.getInt("type");
					String notify_plat = obj.getString("plat");
					String notify_info = obj.optString("info");
					_mgrGamePlugin.postReadyAction(sActivity, "ad", notify_type, notify_plat, notify_info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GameMsgId.ad_ready:
				_mgrGamePlugin.postReadyAction(sActivity, "ad", -1, strMsg, "");
				
				break;
			case GameMsgId.tag_analytics:
				// analytics 统计
				_mgrGamePlugin.postActionByFuncName(sActivity, GameMsgId.msg_analytics, strMsg);
				break;
			case GameMsgId.tag_sdk:
				// sdk 消息
				_mgrGamePlugin.postSdkAction(sActivity, strMsg);
				break;
			case GameMsgId.tag_system_service:
					// system_service 服务
				new Thread(new Runnable() {
						@Override
						public void run() {
							String info_return = Helper_System_Service.onRecvMsg(strMsg);
							GameDispatcher.postUIMsgFromJava(strMsgID, info_return);
						}
					}).start();
				
				break;
			// #########################Analytics
			// Game统计，完成成就任务后调用
			case 8:
				GameAnalytics.addEvetn(strMsg);
				break;
			case 9:
				// "3@5" calls setUserLevel(3,5). Fewer than two parts is ignored, and non-numeric
				// parts throw NumberFormatException.
				info = strMsg.split("@");
				if (info.length >= 2) {
					GameAnalytics.setUserLevel(Integer.parseInt(info[0]), Integer.parseInt(info[1]));
				}
				break;
			case 10:
				info = strMsg.split("@");
				// 消费
				if (info.length >= 2) {
					// "100@gold" calls rewardMoney(100,"gold"); the amount comes first and must be
					// numeric.
					GameAnalytics.rewardMoney(Integer.parseInt(info[0]), info[1]);
				}
				break;
			case 11:
				info = strMsg.split("@"); // 获取虚拟币，完成game或是任务
				if (info.length >= 3) {
					// "coin@5@quest" calls rewardItem("coin",5,"quest"); only the middle part is
					// parsed as a number.
					GameAnalytics.rewardItem(info[0], Integer.parseInt(info[1]), info[2]);
				}
				break;

			default:
				break;
			}
		}
	}

	// ########## Android的生命周期
	/**
	 * 程序的生命的第一个阶段，在OnCreater之前，一些系统相关的配置，和准备
	 * 
	 * @param act
	 * @param savedInstanceState
	 */
	public static void onPreCreate(Activity act, Bundle savedInstanceState) {
		if (_mgrGamePlugin != null) {
			// Pre-create always pushes the config; onCreate pushes it only when the manager still
			// has none.
			_mgrGamePlugin.setConfig(_config);
			_mgrGamePlugin.doPreCreate(act, savedInstanceState);
		}
	}

	public static void onCreate(Activity act, Bundle savedInstanceState) {
		if (_mgrGamePlugin != null) {
			if (_mgrGamePlugin._config==null) {
				_mgrGamePlugin.setConfig(_config);	
			}
			_mgrGamePlugin.doCreate(act, savedInstanceState);
		}
	}

	public static void onStart(Activity act) {
		// Every start sends the system info as id 1, then the device id as id 100, before the
		// plugins' start hooks run.
		getSystemInfo(act);
		GameDispatcher.postUIMsgFromJava("" + GameMsgId.phone_uid, Helper.getUniqueID(act));
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doStart(act);
		}
	}

	public static void onResume(Activity act, boolean bIsBefore) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doResume(act, bIsBefore);
		}
		// The crash check runs only on the call after resume, and it dereferences _config, so a
		// config must be set by then.
		if (!bIsBefore) {
			checkForCrashes(act);
		}
	}

	public static void onPause(Activity act, boolean bIsBefore) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doPause(act, bIsBefore);
		}
	}

	public static void onStop(Activity act) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doStop(act);
		}
	}

	public static void onSaveInstanceState(Activity act, Bundle outState) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doSaveInstanceState(act, outState);
		}
	}

	public static void onDestroy(Activity act) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doDestroy(act);
		}
	}

	/**
	 * 处理返回，
	 * 
	 * @param act
	 * @return 是否处理完成
	 */
	public static boolean onBackPressed(Activity act) {
		// With no manager, the back press is reported as not handled.
		boolean bResult = false;
		if (_mgrGamePlugin != null) {
			bResult = _mgrGamePlugin.doBackPressed(act);
		}
		return bResult;
	}

	/**
	 * 处理响应
	 * 
	 * @param act
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doActivityResult(act, requestCode, resultCode, data);
		}
	}

	/**
	 * 新的意图到达
	 * 
	 * @param act
	 * @param intent
	 */
	public static void onNewIntent(Activity act, Intent intent) {
		if (_mgrGamePlugin != null) {
			_mgrGamePlugin.doNewIntent(act, intent);
		}
	}

	// ########## 各类管理器启动
	/**
	 * hockeyapp检查崩溃
	 * 
	 * @param act
	 */
	private static void checkForCrashes(Activity act) {
		// 崩溃统计
		Helper_Log.e("plugin info", "crash key:" + _config.getString(ITag_System.TAG_Sys_crash_id));
		// Registers crash reporting with the key stored under sys_crash_id in the config.
		CrashManager.register(act, _config.getString(ITag_System.TAG_Sys_crash_id));
	}

	// ########## 系统环境
	/**
	 * 得到系统参数
	 * 
	 * @param _act
	 */
	private static void getSystemInfo(Activity _act) {
		JSONObject obj_root = new JSONObject();
		try {
			// If the package lookup throws, nothing has been put yet, so "{}" is still sent as id
			// 1.
			PackageInfo pinfo = _act.getPackageManager().getPackageInfo(_act.getPackageName(), 0);
			// 基本信息
			obj_root.put("version", pinfo.versionName); // 程序版本号
			obj_root.put("app_name", pinfo.applicationInfo.name);
			obj_root.put("app_channel", Helper.getMetaData_Activity(_act, "game_channel"));
			obj_root.put("app_dl_url", Helper.getMetaData_Activity(_act, "game_dl_url"));
			obj_root.put("deviceName", android.os.Build.VERSION.SDK); // 系统版本号
			obj_root.put("phoneVersion", android.os.Build.VERSION.RELEASE); // 系统版本号
			obj_root.put("phoneModel", android.os.Build.MODEL); // 手机型号
			obj_root.put("deviceName", "unknow");

			// 特殊信息
			obj_root.put("apk_path", _act.getPackageCodePath());

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GameDispatcher.postUIMsgFromJava("" + 1, obj_root.toString());
	}

}
