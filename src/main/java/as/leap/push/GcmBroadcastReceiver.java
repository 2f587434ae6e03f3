/*
 * Receives GCM broadcasts and re-sends ordinary data messages, with all their extras, as a new
 * broadcast with action as.leap.push.intent.RECEIVE. Messages of any other GCM type, or with empty
 * extras, are logged and not forwarded.
 */
package as.leap.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import as.leap.LASLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Push Notification
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        LASLog.i(TAG, "receive broadcast message: " + intent.toString());
        final Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        // "gcm" is the type GoogleCloudMessaging reports for a regular downstream message.
        if ( !extras.isEmpty() && "gcm".equals(messageType) ) {

            Intent receiveIntent = new Intent( "as.leap.push.intent.RECEIVE" );
            receiveIntent.putExtras( intent.getExtras() );
            context.sendBroadcast(receiveIntent);
        }
    }
}
