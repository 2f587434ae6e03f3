package unnamed;

import android.content.Context;

import as.leap.LASInstallation;

import java.util.Map;

/**
 * Builds a PageView record: the page left ("url") and the page entered ("referer"); a missing
 * side is written as the start or end marker.
 */
class PageParamsBuilder extends BaseParamsBuilder {

    /**
     * These fixed strings stand in for a page name when one side of the move is missing.
     */
    private static final String START_MARKER = "21a9dc9376034b8a9326aae32dd99e6e";
    private static final String END_MARKER = "8cf1f64d97224f6eba3867b57822f528";

    Map<String, Object> buildPageParams(String uuid, Context context, long startTime, Boolean updated,
                                        Boolean afterUpdate, AnalyticsSession.Page from,
                                        AnalyticsSession.Page to, String sessionId, String installationId) {
        // Without a from page the duration written is 0.
        Map<String, Object> params = withDuration(uuid, from != null ? from.getDuration() : 0,
                buildBaseParams(context, updated, afterUpdate, startTime,
                        LASInstallation.getCurrentDownloadChannel()));
        params.put("sessionId", sessionId);
        params.put("url", from != null ? from.getPageName() : START_MARKER);
        // url takes START_MARKER when from is null and referer takes END_MARKER when to is null.
        params.put("referer", to != null ? to.getPageName() : END_MARKER);
        return params;
    }
}
