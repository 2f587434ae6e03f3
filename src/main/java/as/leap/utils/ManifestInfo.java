/*
 * Reads this application's own package data from the PackageManager: version name, label, icon,
 * the metadata bundle and a few keys inside that bundle. Each lookup asks the PackageManager
 * again, and nothing is cached. A package that cannot be found is logged and turned into an empty
 * or null result instead of an exception.
 */
package as.leap.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import as.leap.LASLog;

import java.util.List;

/**
 * Get application infomation from the manifest file.
 * 
 */
public final class ManifestInfo {
    private ManifestInfo() {}

    private static final String tag = ManifestInfo.class.getName();

    /**
     * Returns an empty string, not null, when the package info cannot be read.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        PackageInfo packInfo = getPackageInfo(context);
        if (packInfo != null) {
            version = packInfo.versionName;
        }
        return version;
    }

    /**
     * Returns null when the application info is missing or the label resolves to null.
     */
    public static String getAppName(Context context) {
        String name = null;
        PackageManager packMgr = context.getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null) {
            CharSequence cs = packMgr.getApplicationLabel(appInfo);
            name = null != cs ? cs.toString() : null;
        }
        return name;
    }

    /**
     * Lists every installed application with its metadata, not only this one.
     */
    @SuppressLint("InlinedApi")
    public static List<ApplicationInfo> getApplicationInfos(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        int flags = PackageManager.GET_META_DATA;
        return pkgMgr.getInstalledApplications(flags);
    }

    @SuppressLint("InlinedApi")
    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo ai = null;
        int flags = PackageManager.GET_META_DATA;
        PackageManager pkgMgr = context.getPackageManager();
        try {
            ai = pkgMgr.getApplicationInfo(context.getPackageName(), flags);
        } catch (NameNotFoundException e) {
            LASLog.e(tag, "Unable to get the application info.");
        }
        return ai;
    }

    /**
     * Null when the application info is missing or the manifest declares no metadata.
     */
    public static Bundle getApplicationMetaData(Context context) {
        ApplicationInfo ai = getApplicationInfo(context);
        return ai != null ? ai.metaData : null;
    }

    /**
     * Reads the icon resource id from the context's own ApplicationInfo without going through the
     * PackageManager, so nothing is logged here.
     */
    public static int getApplicationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Yields an empty string when the package or its metadata is absent. It yields null when
     * metadata exists without the las_channel key, because toLowerCase passes null through.
     */
    public static String getChannel(Context context) {
        String channel = "";
        PackageInfo pi = getPackageInfo(context);
        if (null != pi && null != pi.applicationInfo && null != pi.applicationInfo.metaData) {
            channel = LASUtils.toLowerCase(pi.applicationInfo.metaData.getString("las_channel"));
        }
        return channel;
    }

    public static String getUrlSchema(Context context) {
        PackageInfo pi = getPackageInfo(context);
        String schema = null;
        if (null != pi && null != pi.applicationInfo && null != pi.applicationInfo.metaData) {
            schema = pi.applicationInfo.metaData.getString("las_url_schema");
        }
        return schema;
    }
    
    public static String getAdActivity(Context context) {
        PackageInfo pi = getPackageInfo(context);
        String activity = null;
        if (null != pi && null != pi.applicationInfo && null != pi.applicationInfo.metaData) {
            activity = pi.applicationInfo.metaData.getString("las_ad_activity");
        }
        return activity;
    }
    
    /**
     * GET_META_DATA is what fills applicationInfo.metaData, which the channel, schema, ad activity
     * and GMS checks read. Without it they would all fall back to their defaults.
     */
    @SuppressLint("InlinedApi")
    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        PackageInfo packInfo = null;
        int flags = PackageManager.GET_META_DATA;
        flags |= PackageManager.GET_CONFIGURATIONS;
        try {
            packInfo = pkgMgr.getPackageInfo(context.getPackageName(), flags);
        } catch (NameNotFoundException e) {
            LASLog.e(tag, "Unable to get the package info.");
        }
        return packInfo;
    }
    
    // test whether this configuration item is declared in manifest file
    public static boolean hasConfigGmsVersion(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (null != pi && null != pi.applicationInfo && null != pi.applicationInfo.metaData) {
            // Bundle.getInt returns 0 for an absent key, so a declared value of 0 counts as not
            // declared.
            return pi.applicationInfo.metaData.getInt("com.google.android.gms.version") != 0;
        }
        return false;
    }

}
