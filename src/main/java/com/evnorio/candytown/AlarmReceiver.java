/*
 * Turns an alarm broadcast into a status-bar notification whose title and body come from the
 * intent extras and whose tap opens GameMainActivity.
 */
package com.evnorio.candytown;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String strTitle = "";
		String strBody = "";
		Bundle bundle_intent = intent.getExtras();
		// With no extras the notification shows empty title and text; a missing key gives null
		// from getString.
		if (bundle_intent != null) {
			strBody = bundle_intent.getString("body");
			strTitle = bundle_intent.getString("title");
			Log.e("Game", bundle_intent.toString());
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, strTitle,
				System.currentTimeMillis());
		// The notification is cleared when tapped, alerts only once and lights a blue LED.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;  
		notification.ledOnMS = 500;//闪光时间，毫秒

		// 通知栏显示的内容
		CharSequence contentText = strBody;

		Intent notificationIntent = new Intent(context, GameMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("rewarded", "");
		notificationIntent.putExtras(bundle);
		// The two flags are separate bits, so adding them equals OR-ing them;
		// GameMainActivity.onNewIntent finishes when it sees CLEAR_TOP.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						+ Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, strTitle, contentText,
				contentItent);
		// A fixed id, so each new alarm replaces the previous notification instead of adding
		// another.
		notificationManager.notify(10000, notification);

	}

}
