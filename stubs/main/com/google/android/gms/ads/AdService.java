// Stand-in: the ad network behind InterstitialAd. It checks the ad unit id's form (ca-app-pub-<publisher>/<slot>, as the
// network does), fills every valid request, and keeps what was loaded and shown.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AdService {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final List<String> sEvents = new ArrayList<String>();

    private AdService() {
    }

    /** Returns -1 when an ad is filled, else an AdRequest error code. */
    static synchronized int load(String adUnitId) {
        int result = -1;
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            result = AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        sEvents.add("load " + adUnitId + (result < 0 ? " filled" : " error " + result));
        return result;
    }

    static synchronized void show(String adUnitId) {
        sEvents.add("show " + adUnitId);
    }

    /** What the network was asked for, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(sEvents);
    }

    public static synchronized void clear() {
        sEvents.clear();
    }
}
