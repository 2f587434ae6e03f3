package as.leap;

import android.text.TextUtils;

import as.leap.callback.ObserveCallback;
import as.leap.utils.DeviceInfo;
import as.leap.utils.ManifestInfo;
import as.leap.utils.PreferencesUtils;

import unnamed.ApiRequest;
import unnamed.ParamRequest;

/**
 * Observes the app's parameters in the background.
 */
public final class LASParamManager {

    private static final String TAG = LASParamManager.class.getName();

    private LASParamManager() {
    }

    /**
     * set current locale of your app.
     * 
     * @param locale example: en_US(U.S), zh_CN(China), zh_TW(Taiwan), ja_JP(Japan), ko_KR(Korea).
     */
    public static void setLocale(String locale) {
        // Stored in the app's preferences under "param_locale". This method sends no request.
        PreferencesUtils.putString(LASConfig.getApplicationContext(), LASConfig.getPreferencesTag(), "param_locale", locale);
    }

    /**
     * Observe the LASParam with a specified version name in background.
     * 
     * @param version a specified version name.
     * @param locale specified the current locale of your app. such as en_US, zh_CN, ja_JP.
     * @param callback observe callback.
     */
    public static void observeLASParamInBackground(String version, String locale, ObserveCallback callback) {
        new ParamRequest(ApiRequest.RequestType.OBSERVER, version, locale).execute(callback);
    }

    /**
     * Same to {@link #observeLASParamInBackground(String, String, ObserveCallback)} , but the
     * version name is the one in AndroidManifest.xml and locale is the one of the current
     * device.
     * 
     * @param callback observe callback.
     */
    public static void observeLASParamInBackground(ObserveCallback callback) {
        String appVersion = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
        // Checked on the caller's thread. A manifest without a version fails here, before any
        // request is made.
        if (TextUtils.isEmpty(appVersion)) {
            throw new RuntimeException("Please config version in the AndroidManifest.xml.");
        }
        // The device's national setting is used as the locale.
        observeLASParamInBackground(appVersion, DeviceInfo.getNational(), callback);
    }

}
