/*
 * Handles two push broadcast actions. On receive, it holds a partial wake lock, builds a
 * notification from the "title" and "alert" extras, shows it through LASNotificationManager,
 * records a tracking event, and then releases the lock. Tapping the notification sends the open
 * action back to this receiver with the same extras. That step records another event and launches
 * either the "uri" extra or an activity supplied by a subclass. Subclasses customize this by
 * overriding getActivity, getUri, getLargeIcon and getSmallIconId.
 */
package as.leap;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import as.leap.internal.marketing.Campaign;
import as.leap.push.LASNotificationManager;
import as.leap.utils.ManifestInfo;

public class LASPushBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = LASPushBroadcastReceiver.class.getName();
    public static final String PUSH_INTENT_RECEIVE =  "as.leap.push.intent.RECEIVE";
    public static final String PUSH_INTENT_OPEN = "as.leap.push.intent.OPEN";
    private static final String NOTIFICATION_ICON = "as.leap.push.notification_icon";
    private static final int WAKE_LOCK_TIMEOUT_MS = 20 * 1000; // 20 seconds
    /**
     * Set by tryToWakeScreen and released by tryToReleaseWakeScreen within one onReceive call; it
     * stays null while the wake-lock permission is not granted.
     */
    private PowerManager.WakeLock mWakeLock;

    protected void tryToWakeScreen(Context context, Intent intent){
        // Acquires only when the permission is held. The 20-second timeout frees the lock even if
        // release is never reached, and turning off reference counting lets a single release undo
        // the acquire.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_DENIED){
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        }
    }

    protected void tryToReleaseWakeScreen(Intent intent) {
        if (mWakeLock != null){
            mWakeLock.release();
        }
    }

    /*
  * @see BroadcastReceiver#onReceive(Context, Intent)
  */
    @Override
    public void onReceive(final Context context, Intent intent) {
        LASLog.i(TAG, "receive broadcast message: " + intent.toString());
        String action = intent.getAction();
        if (PUSH_INTENT_RECEIVE.equals(action)) {
            tryToWakeScreen(context, intent);
            Notification notification = getNotification(context, intent);
            if (notification != null){
                LASNotificationManager.getInstance().showNotification(context, notification);
                // Tracking code 2 marks a shown notification and 0 an opened one; a notification
                // is tracked only if it was actually built.
                trackWithAction(intent, 2);
            }
            tryToReleaseWakeScreen(intent);
        } else if (PUSH_INTENT_OPEN.equals(action)) {
            trackWithAction(intent, 0);
            Intent open = getIntent(context, intent);
            startIntent(context, open);
        }
    }
    protected void startIntent(Context context, Intent intent){
        // Starting only when some activity resolves the intent avoids a failed launch for an
        // unhandled URI or class; a null intent is ignored.
        if (intent != null && !context.getApplicationContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty()) {
            context.startActivity(intent);
        }
    }
    protected Notification getNotification(final Context context, Intent intent){
        String title = intent.getStringExtra("title");
        String alert = intent.getStringExtra("alert");
        int smallIconId = getSmallIconId(context);

        // An empty or missing title falls back to the app name; the alert text is used as is,
        // including as the expanded big text.
        if (TextUtils.isEmpty(title)) {
            title = ManifestInfo.getAppName(context);
        }
        LASLog.e(TAG, title + "-" + alert);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconId).setContentTitle(title).setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));

        PendingIntent pendingIntent =  getPendingIntent(context, intent);
        if(pendingIntent != null){
            builder.setContentIntent(pendingIntent);
        }


        if(getLargeIcon(context) != null){
            builder.setLargeIcon(getLargeIcon(context));
        }
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        return builder.build();
    }

    private PendingIntent getPendingIntent(Context context, Intent intent){
        Intent open = new Intent(PUSH_INTENT_OPEN);
        open.setPackage(context.getPackageName());
        open.putExtras(intent.getExtras());
        // Using the current time as the request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's
        // extras; setPackage keeps the open broadcast inside this app.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), open, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    private Intent getIntent(Context context, Intent intent){
        Intent result;
        Uri uri = getUri(intent);
        // A non-empty "uri" extra takes precedence over the subclass activity. NEW_TASK is needed
        // because the start comes from a receiver rather than an activity.
        if (uri != null) {
            result = new Intent(Intent.ACTION_VIEW, uri);
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (getActivity(intent) != null){
            result = new Intent(context, getActivity(intent));
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            result = null;
        }
        if(result != null){
            if(intent.getExtras() != null){
                result.putExtras(intent.getExtras());
            }
        } else {
            result = null;
        }

        return result;
    }
    /**
     * Returns null here, so without an override only the "uri" extra can open something.
     */
    protected Class<? extends Activity> getActivity(Intent intent){
        return null;
    }
    protected Uri getUri(Intent intent) {
        String uriStr = intent.getStringExtra("uri");
        return TextUtils.isEmpty(uriStr) ? null : Uri.parse(uriStr);
    }
    protected Bitmap getLargeIcon(final Context context){
      return null;
    }
    /**
     * Prefers the manifest meta-data icon, using -1 as the not-found marker, and otherwise falls
     * back to the application icon.
     */
    protected int getSmallIconId(final Context context) {
        int resourceId = parseNotificationIconIdInXml(context);
        if (resourceId == -1) {
            return ManifestInfo.getApplicationIcon(context);
        }

        return resourceId;
    }

    private int parseNotificationIconIdInXml(final Context context) {
        int resourceId = -1;
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Meta-data is filled in only when GET_META_DATA is requested; a lookup failure is
            // logged and leaves resourceId at -1.
            packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            LASLog.e(TAG, "Unable to get the package info.");
        }

        if (packageInfo != null && packageInfo.applicationInfo != null
                && packageInfo.applicationInfo.metaData != null) {
            resourceId  = packageInfo.applicationInfo.metaData.getInt(NOTIFICATION_ICON, -1);
        }
        return resourceId;
    }

    /**
     * Reports only pushes that carry both the "campaignId" and "creative" extras, wrapping them in
     * a campaign-backed marketing message sent with the given action code.
     */
    private void trackWithAction(Intent intent, int action){
        if(intent != null && intent.getExtras() != null){
            String campaignId = intent.getStringExtra("campaignId");
            String creative = intent.getStringExtra("creative");
            if(campaignId != null && creative != null){
                MarketingMessage marketingMessage = new MarketingMessage();
                Campaign campaign = new Campaign();
                campaign.setObjectId(campaignId);
                campaign.setType("1");
                campaign.setTargetCreativeId(creative);
                marketingMessage.setFromCampaign(campaign);
                LASMarketing.sendMessage(marketingMessage, action);
            }
        }
    }
}
