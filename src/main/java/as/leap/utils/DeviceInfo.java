package as.leap.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Facts about the device sent with installations, analytics and ads. Every getter returns a
 * non-null value (an empty string when the fact is unknown).
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The country of the default locale, e.g. "US".
     */
    public static String getNational() {
        // This is empty for a locale that has only a language.
        return nonNull(Locale.getDefault().getCountry());
    }

    /**
     * The language of the default locale, e.g. "en".
     */
    public static String getLanguage() {
        return nonNull(Locale.getDefault().getLanguage());
    }

    /**
     * The default locale, e.g. "en_US".
     */
    public static String getLocale() {
        return nonNull(Locale.getDefault().toString());
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getOSVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * The device model, e.g. "Nexus 5".
     */
    public static String getDeviceMode() {
        return nonNull(Build.MODEL);
    }

    /**
     * The maker and the model, e.g. "LGE Nexus 5".
     */
    public static String getDeviceName() {
        return nonNull(Build.MANUFACTURER) + " " + nonNull(Build.MODEL);
    }

    public static String getDeviceId(Context context) {
        // A null ANDROID_ID becomes "".
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * "tablet" or "phone".
     */
    public static String getDeviceFlag(Context context) {
        return isTabletDevice(context) ? "tablet" : "phone";
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The manager is null when there is no telephony service. The operator name can also be
        // empty when not on a mobile network.
        return manager == null ? "" : nonNull(manager.getNetworkOperatorName());
    }

    /**
     * The type of the active network, e.g. "WIFI" or "MOBILE"; empty when there is none.
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? "" : nonNull(info.getTypeName());
    }

    /**
     * Width and height in pixels, e.g. "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean isTabletDevice(Context context) {
        // This relies on the size buckets rising from small to normal to large to xlarge, so both
        // large and xlarge count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network can be active while still connecting. Only a connected one counts here.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading the active network needs the ACCESS_NETWORK_STATE permission.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
