package com.bravavo.game.plugin.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import as.leap.LASHelpCenter;
import as.leap.LASLog;
import as.leap.callback.CountCallback;
import as.leap.exception.LASException;

import com.bravavo.game.GamenNotifyMsg;

/**
 * FAQ plugin backed by LASHelpCenter, with a mail composer for contacting support.
 */
public class GamePlugin_Faq_Ils extends AbsGamePlugin_faq{

	public static final int RESLUT_CODE_MAILTO = 5000;
	public static final int RESLUT_CODE_REQUEST_ACHIEVEMENTS = 5001;
	public static final String TAG ="faq_ils";
	public static final String NAME ="ils";
	
	@Override
	public String getPluginName(){ return NAME; }
	
	@Override
	public void doStart(Activity act){}

	@Override
	public void doStop(Activity act){}

	@Override
	public void doResume(Activity act, boolean isBefore){}

	@Override
	public void doPause(Activity act, boolean isBefore){}

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState) {
		setActivity(act);
		// The help center's own new-message alert is turned off; unread counts reach the game
		// through check_faq_info instead.
		LASHelpCenter.allowAlertNewMessage(false);
		return true;
	}

	@Override
	public void doDestroy(Activity act){}

	@Override
	public void doSaveInstanceState(Activity act, Bundle outState){}

	@Override
	public void doAction(Activity act, int actTag, String actMsg) {}
	
	@Override
	public boolean doActivityResult(Activity act,
			int requestCode, int resultCode, Intent data) {

		if (_activity == null) {
			return false;
		}
		// Only a result with requestCode 0 and resultCode RESLUT_CODE_MAILTO is consumed; anything
		// else is left to other plugins.
		if (requestCode != 0 || resultCode != RESLUT_CODE_MAILTO) {
			return false;
		}

		if (_activity.getClass().isAssignableFrom(GamenNotifyMsg.class)) {
			GamenNotifyMsg _msg = (GamenNotifyMsg) _activity;
			_msg.notify_onResume(_activity);
		}
		return true;
	}


	@Override
	public void check_faq_info(String info) {
		if (_activity !=null){
			// The count comes back asynchronously, and the callback forwards it even when an
			// exception is passed in.
			LASHelpCenter.getMessageCountInBackground(new CountCallback() {
				
				@Override
				public void done(int count, LASException e) {
					LASLog.t("message count is " + count);
					onCheckFaqInfo(count);
				}
			});
		}
	}

	@Override
	public void open_faq(String info) {
		if (_activity !=null){
			LASHelpCenter.openFaqs(this._activity);
		}
	}

	@Override
	public void open_mail(String strMsg) {

		// Expects "subject@_@body@_@recipient"; fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String info[] = strMsg.split("@_@");
		String arr[] = new String[1];
		arr[0] = info[1];

		Intent intent = new Intent(Intent.ACTION_SEND);
		// A non-empty recipient is replaced by "sys_email" from the config when a config exists;
		// an empty one is kept and no EXTRA_EMAIL is set.
		if (info[2] != null && !"".equals(info[2])) {
			if (_config != null) {
				// 从配置中读取email
				info[2] = _config.getString("sys_email");
			}
		}

		intent.setType("plain/text");
		if (!info[2].equals("")) {
			String[] mailReceive = new String[] { info[2] };

			intent.putExtra(Intent.EXTRA_EMAIL, mailReceive);
		}
		// 设置邮件标题
		intent.putExtra(Intent.EXTRA_SUBJECT, info[0]);
		String strNline = "\n";
		// The body arrives with "<br />" line breaks, which are turned into newlines for the mail
		// text.
		info[1] = info[1].replaceAll("<br />", strNline);
		intent.putExtra(Intent.EXTRA_TEXT, info[1]);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.e("GameService", "test email");
		Log.e("GameService", "test email+" + (_activity instanceof GamenNotifyMsg));
		Log.e("GameService", "test email+" + _activity.getClass().isAssignableFrom(GamenNotifyMsg.class));
		// The host activity is told it is pausing before the chooser opens; doActivityResult later
		// sends the matching notify_onResume.
		if (_activity instanceof GamenNotifyMsg) {
			GamenNotifyMsg _msg = (GamenNotifyMsg) _activity;
			_msg.notify_onPause(_activity);
		}
		
		// The request code is RESLUT_CODE_MAILTO, yet doActivityResult only handles requestCode 0
		// with resultCode RESLUT_CODE_MAILTO.
		_activity.startActivityForResult(Intent.createChooser(intent, "Select the mail application").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), RESLUT_CODE_MAILTO);
	}

}
