/*
 * Builds and posts status-bar notifications. Callers get the shared instance from getInstance.
 * They then either post a ready Notification or pass a title, text, icon and extras so that one is
 * built which opens an activity class or views a URI when tapped. Both builders check the icon
 * through hasValidIcon, whose results persist in the instance's cache, and fall back to the app's
 * manifest icon.
 */
package as.leap.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import as.leap.LASLog;
import as.leap.utils.ManifestInfo;
import as.leap.utils.Validator;

public class LASNotificationManager {

    private static final String TAG = LASNotificationManager.class.getName();

    private static LASNotificationManager instance;
    /**
     * Maps an icon id to 0 when no drawable loads for it and to 1 when one does. An id missing
     * from the map has not been checked yet. The map lasts as long as the singleton.
     */
    private SparseIntArray iconCache;

    private LASNotificationManager(){
        iconCache = new SparseIntArray();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static LASNotificationManager getInstance(){
        if(instance == null){
            instance = new LASNotificationManager();
        }
        return instance;
    }


    public void showNotification(Context context, Notification notification){
        Validator.assertNotNull(context, "Context");
        Validator.assertNotNull(notification, "Notification");

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds truncated to int. Notifications posted at
        // different moments get different ids, so each new one is added instead of replacing an
        // earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    public void showNotification(Context context, Class<? extends Activity> cls, String title, String text, int iconId, Bundle extras){
        showNotification(context, createNotification(context, cls, title, text, iconId, extras));
    }

    public void showNotification(Context context, Uri uri, String title, String text, int iconId, Bundle extras){
        showNotification(context, createNotification(context, uri, title, text, iconId, extras));
    }


    /**
     * Intent form: when tapped, the notification opens cls with the given extras. With a null cls
     * it gets no tap action.
     */
    public Notification createNotification(Context context, Class<? extends Activity> cls, String title, String text, int iconId, Bundle extras){

        // Example: an id with no drawable fails this check and is replaced by the manifest
        // application icon. The next check of that same id is answered from the cache.
        if(!hasValidIcon(context, iconId)){
            LASLog.e(TAG, "Icon id: " + iconId + " is not a valid drawable. " +
                    "Trying to fall back to default app icon.");
            iconId = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }

        //in case if we still have icon id == 0
        if( iconId == 0 ) {
            // Logging is the only action here, and the builder below still receives icon 0.
            LASLog.e(TAG, "Could not find a valid icon id for this app. This is required to " +
                    "create a Notification object to show in the status bar. " +
                    "Make sure that the <application> in in your Manifest.xml has a valid " +
                    "android:icon attribute.");
        }

        // The same text fills the collapsed line and the expanded BigTextStyle, so a long message
        // can be read in full when expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));


        if ( cls != null ) {
            Intent nIntent = new Intent();
            nIntent.setClass(context, cls);
            if (extras != null) {
                nIntent.putExtras(extras);
            }
            // A time-based request code gives each notification for the same activity its own
            // PendingIntent, so each keeps its own extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
        }
        // Auto-cancel removes the notification from the status bar once it is tapped.
        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        return builder.build();
    }

    /**
     * URI form: a tap sends an ACTION_VIEW intent for the URI, so whichever installed app handles
     * that URI opens. A null uri leaves no tap action. Every other step matches the intent form.
     */
    public Notification createNotification(Context context, Uri uri, String title, String text, int iconId, Bundle extras){

        if(!hasValidIcon(context, iconId)){
            LASLog.e(TAG, "Icon id: " + iconId + " is not a valid drawable. " +
                    "Trying to fall back to default app icon.");
            iconId = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }

        //in case if we still have icon id == 0
        if( iconId == 0 ) {
            LASLog.e(TAG, "Could not find a valid icon id for this app. This is required to " +
                    "create a Notification object to show in the status bar. " +
                    "Make sure that the <application> in in your Manifest.xml has a valid " +
                    "android:icon attribute.");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));


        if ( uri != null ) {
            Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (extras != null) {
                nIntent.putExtras(extras);
            }
            // PendingIntents for the same URI use a time-based request code, so each keeps its
            // own extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
        }
        builder.setAutoCancel(true);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        return builder.build();
    }

    /**
     * Helper method to verify if a given icon works if used in a Drawable for a Notification.
     * Results are cached per icon id.
     */
    private boolean hasValidIcon(final Context context, int iconId) {
        // -1 is the lookup default for an id not yet cached, which keeps it apart from a stored 0
        // or 1.
        int state = iconCache.get(iconId, -1);
        if (state == -1) {
            Resources res = context.getResources();
            Drawable icon = null;
            try {
                // A missing resource throws NotFoundException, which leaves icon null and caches
                // the id as invalid.
                icon = res.getDrawable(iconId);
            } catch (Resources.NotFoundException e) {
            }
            state = (icon == null) ? 0 : 1;
            iconCache.put(iconId, state);
        }
        return state == 1;
    }
}
