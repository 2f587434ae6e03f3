/*
 * Records an ad tracking request and, for click tracking, also keeps a local record of the click.
 * execute first stores the click when the track type is CLICK. It then sends the request body as
 * an ad track event and asks the eventually job to post pending work. A click is kept in two
 * places: a preferences entry keyed by the ad URL, which getClickTrack and removeClickTrack use,
 * and a row in the installation's CSV file, appended only when an identical row is absent.
 */
package unnamed;

import as.leap.AdTrackEvent;
import as.leap.LASAdManager;
import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASLog;
import as.leap.utils.FileHandle;
import as.leap.utils.LASUtils;
import as.leap.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickTrackTask extends BaseTask {

    private ApiRequest request;
    private String adId;
    private String adName;
    private String adGroup;
    private LASAdManager.TrackType trackType;
    private String adUrl;
    private String adExtra;
    private int clickFlag;

    /* package */ AdClickTrackTask(ApiRequest request, LASAdManager.TrackType trackType, String adId, String name, String group, String url, String extra, int flag) {
        this.request = request;
        this.adId = adId;
        this.adName = name;
        this.adGroup = group;
        this.trackType = trackType;
        this.adUrl = url;
        this.adExtra = extra;
        this.clickFlag = flag;
    }

    /**
     * The preferences value joins the ad fields with the click flag reduced to "1" when positive
     * and "0" otherwise, so flags of 1 and 5 store the same value. A later click on the same URL
     * overwrites the entry.
     */
    private static void saveClickTrack(String adUrl, String adId, String adName, String adGroup, String adExtra, int clickFlag) {
        String content = LASUtils.joinCollection(adId, adName, adGroup, adExtra, adUrl, clickFlag > 0 ? "1" : "0");
        PreferencesUtils.putString(LASConfig.getApplicationContext(), "ClickTrack", adUrl, content);

        // also append it to the installation's CSV file unless already present
        try {
            // Any failure from here on is logged and swallowed, so the preferences entry written
            // above stays even if the CSV update fails.
            FileHandle handle = LASInstallation.cacheAllContainers();
            if (handle != null) {
                ContentRecord record = new ContentRecord(adUrl, adId, adName, adGroup, adExtra, clickFlag);
                String newRowKey = LASUtils.joinCollection(record.toArray());
                boolean existed = false;
                // Rows are compared as joined strings. A row that matches the new one in every
                // column leaves the file unchanged and unwritten.
                List existingRows = handle.readCSV(",");
                if (existingRows != null && existingRows.size() > 0) {
                    for (Iterator iterator = existingRows.iterator(); iterator.hasNext();) {
                        String rowKey = LASUtils.joinCollection((String[]) iterator.next());
                        if (newRowKey.equals(rowKey)) {
                            existed = true;
                            break;
                        }
                    }

                } else {
                    // An empty or unreadable file starts a new list, so the first click writes a
                    // one-row file.
                    existingRows = new ArrayList();
                }

                if (!existed) {
                    existingRows.add(record.toArray());
                    handle.writeCSV(existingRows, ",");
                }
            }
        } catch (Exception ex) {
            LASLog.e("TaskTrackAds", ex);
        }
    }

    /**
     * Returns null when no click was stored for this URL or it has been removed.
     */
    public static String getClickTrack(String adUrl) {
        return PreferencesUtils.getString(LASConfig.getApplicationContext(), "ClickTrack", adUrl, null);
    }

    public static void removeClickTrack(String adUrl) {
        PreferencesUtils.remove(LASConfig.getApplicationContext(), "ClickTrack", adUrl);
    }

    @Override
    public void execute() {
        trackIfClick(trackType);

        // A body that isn't valid JSON is dropped without tracking, but the pending post below
        // still runs.
        try {
            AdTrackEvent.trackAd(new JSONObject(request.buildBody()));
        } catch (JSONException ex) {
        }

        LASConfig.getEventuallyJob().postPending();
    }

    private void trackIfClick(LASAdManager.TrackType trackType) {
        if (trackType == LASAdManager.TrackType.CLICK) {
            saveClickTrack(adUrl, adId, adName, adGroup, adExtra, clickFlag);
        }
    }
}
