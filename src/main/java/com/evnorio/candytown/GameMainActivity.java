/*
 * Schedules local reminder notifications for the game: notify_msg sets an AlarmManager alarm for
 * one of two receiver subclasses chosen by id, and notify_msg_removeAll cancels both. Each alarm
 * intent carries the same content URI, and pending intents match on component and data but not
 * extras, so scheduling an id again replaces its earlier alarm. It also installs the game config
 * before the base onCreate and supplies an empty plugin list.
 */
package com.evnorio.candytown;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.GameActivity;
import com.bravavo.game.GameService;
import com.bravavo.game.GamenNotifyMsg;

import game.GameConstConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameMainActivity extends GameActivity implements GamenNotifyMsg {
	private static final String TAG = GameMainActivity.class.getSimpleName();
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	// implement GamenNotifyMsg
	@Override
	public void notify_msg(Activity act,String Id, String body, long seconds,String actionType) {
		
		Log.d(TAG,"notify_msg:" + seconds);
		// The alarm time is now plus seconds, truncated to int; 3600 schedules the alarm one hour
		// after the call.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, (int)seconds);
		Intent intent = getAlarmReceiverIntent(act,Id);
		// Ids other than the two known ones give no intent, so nothing is scheduled.
		if(intent != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("Id", Id);
			bundle.putString("title", getString(R.string.app_name));
			bundle.putString("body", body);
			bundle.putString("actionType", actionType);
			intent.putExtras(bundle);
			intent.setData(Uri.parse("content://calendar/" + getString(R.string.app_name)));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(act,0,intent,0);
	        AlarmManager alarmManager = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);  
	        PendingIntent sender 
	        = PendingIntent.getBroadcast(
	        		act, 
	        		0, 
	        		intent, 
	        		PendingIntent.FLAG_UPDATE_CURRENT);
	        // Fetching with FLAG_UPDATE_CURRENT refreshes the extras of the matching pending
	        // intent; cancelling it clears the old alarm before the new one is set on the wake-up
	        // real-time clock.
	        if (sender != null)
	        	alarmManager.cancel(sender);
	        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);  
		}
	}

	@Override
	public void notify_msg_removeAll(Activity act) {
	    // The intents carry the same data URI as the scheduled ones, so they match the pending
	    // intents that notify_msg set.
	    AlarmManager alarmManager = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);  
		// applicationLifesAreFull
	    PendingIntent sender_FullLife = PendingIntent.getBroadcast(
	    		act,
	    		0, 
	    		new Intent(act, AlarmReceiver_FullLife.class).setData(Uri.parse("content://calendar/" + getString(R.string.app_name))), 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    if (sender_FullLife != null)
	    	alarmManager.cancel(sender_FullLife);
	    // applicationSleepTooLong
	    PendingIntent sender_LongTimeNoPlay = PendingIntent.getBroadcast(
	    		act,
	    		0, 
	    		new Intent(act, AlarmReceiver_LongTimeNoPlay.class).setData(Uri.parse("content://calendar/" + getString(R.string.app_name))), 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    if (sender_LongTimeNoPlay != null)
	    	alarmManager.cancel(sender_LongTimeNoPlay);
	}

	@Override
	public void notify_onPause(Activity act) {
		// Calls the activity's own lifecycle method, which through GameActivity forwards the pause
		// to GameService.
		onPause();
	}

	@Override
	public void notify_onResume(Activity act) {
		onResume();
	}
	
	public Intent getAlarmReceiverIntent(Activity act,String Id)
	{
		Intent intent = null;
		// Matching ignores case; a null Id throws NullPointerException here.
		if(Id.equalsIgnoreCase("applicationLifesAreFull"))
		{
			intent = new Intent(act, AlarmReceiver_FullLife.class);
		}
		else if(Id.equalsIgnoreCase("applicationSleepTooLong"))
		{
			intent = new Intent(act, AlarmReceiver_LongTimeNoPlay.class);
		}
		return intent;
	}

	
	@Override
	protected void onNewIntent(Intent intent){  
	    super.onNewIntent(intent);  
	    Log.e("Game", "onNewIntent");  
	    // An intent carrying CLEAR_TOP, like the notification-tap intent built in AlarmReceiver,
	    // finishes this activity after the base class has forwarded it to GameService.
	    if((intent.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP) !=0)  
	    {  
	         finish();  
	    }  
	}  

    // 配置GamePlugin,请根据需要配置插件
	@Override
	public List<String> getGamePluginNameList(){
		// An empty list rather than null, so GameService.initPlugin receives no plugin names.
		List<String> _list= new ArrayList<String>();
		return _list;
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	 // Must come before super.onCreate, because the base class reads GameService._config when
    	 // it creates the interstitial ad.
    	 GameService.setGameConfig(new GameConstConfig());
    	 super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
    super.onStart();
    }
    
    @Override
    protected void onStop() {
    super.onStop();
    }

    @Override
    protected void onPause() {
    super.onPause();
    }

    @Override
    protected void onResume() {
    super.onResume();
    }
    
    @Override
    	public void onBackPressed() {
    		super.onBackPressed();
    	}

    @Override
    public void onDestroy() {
    super.onDestroy();
    }
}
