/*
 * Drives in-app marketing on the thread of the Looper it is built with. handleMessage drops every
 * message while LASMarketing has no campaigns. It turns what 0 and 2 into a locally cached
 * statistic record. It answers what 1001 by choosing a campaign for the event id and building a
 * MarketingMessage, which goes to a one-thread executor. There PrepareCreativeRunnable downloads
 * the zip, unzips it and calls showDialog, which posts ShowDialogRunnable back to this handler's
 * thread. setFragmentManager must be called first, because while fragmentManager is null no dialog
 * is shown or dismissed. downloadedUrls and the cache folders are used on the executor thread, and
 * currentCampaignId on the handler thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASLog;
import as.leap.LASMarketing;
import as.leap.MarketingDialogFragment;
import as.leap.MarketingEvent;
import as.leap.MarketingMessage;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;
import as.leap.internal.marketing.Campaign;
import as.leap.internal.marketing.Creative;
import as.leap.internal.marketing.EventEntity;
import as.leap.utils.DeviceInfo;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.FileUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles marketing messages: records campaigns, downloads creatives and shows the marketing dialog.
 */
public class CampaignMessageHandler extends Handler {
    private static final String tag = CampaignMessageHandler.class.getName();

    /**
     * Connect and read limits for creative downloads, in milliseconds, so each is 15 seconds.
     */
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    /**
     * A single worker thread, so creative downloads and unzips run one at a time in the order
     * queued and stay off the handler's Looper thread.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * Starts as HTTP_OK; only while it equals HTTP_OK does downloadMessageIfNeeded consult
     * downloadedUrls and the cached zip.
     */
    private int responseCode = HttpURLConnection.HTTP_OK;
    /**
     * These are cache roots. Each campaign gets one zip file under zipDir and one extracted folder
     * under htmlDir, both named by campaign id through zipDirFor and htmlDirFor.
     */
    private FileHandle zipDir = LASConfig.getCacheSubDir("marketing_zip");
    private FileHandle htmlDir = LASConfig.getCacheSubDir("marketing_html");

    /**
     * Used as a set of URLs already downloaded by this handler, with the same URL as key and
     * value; it is read and written on the download thread.
     */
    private Map<String, String> downloadedUrls = new HashMap<String, String>();
    /**
     * Id of the campaign last chosen by showMatchedCampaign. It is set before the creative is
     * downloaded, so it stays set even if the download or unzip fails.
     */
    private String currentCampaignId;

    /**
     * Package-private so ShowDialogRunnable can show the fragment with it; it is null until
     * setFragmentManager is called.
     */
    FragmentManager fragmentManager;

    public CampaignMessageHandler(Looper looper) {
        super(looper);
    }

    /** Extracts zipFile into htmlDir; returns false if the zip is missing or could not be read or closed */
    public static boolean unzip(FileHandle zipFile, FileHandle htmlDir) {
        // The zip is read as one stream. Each directory entry is created under htmlDir and each
        // file entry is copied to htmlDir plus its entry name. Any IOException is logged and
        // yields false, possibly after some entries were already written.
        if (!zipFile.exist()) {
            return false;
        }

        boolean result = false;
        ZipInputStream stream = null;
        try {
            stream = new ZipInputStream(zipFile.getInputStream());
            ZipEntry entry;
            while ((entry = stream.getNextEntry()) != null) {
                File baseDir = new File(htmlDir.getFile().getAbsolutePath());
                // Rejects any entry whose resolved path leaves htmlDir. With base
                // /c/marketing_html/abc, an entry named ../x resolves to /c/marketing_html/x and
                // fails the check, and the IOException ends the loop with false.
                if (!isInsideDir(baseDir, new File(baseDir, entry.getName()))) {
                    throw new IOException("zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileHandle target = FileHandles.absolute(htmlDir, entry.getName());
                    target.mkDirs();
                } else {
                    File parent = new File(htmlDir.getFile().getAbsolutePath());
                    // Only htmlDir itself is made here, not the folders named inside the entry
                    // name.
                    parent.mkdirs();
                    FileUtils.copyTo(stream, FileHandles.absolute(new File(parent, entry.getName())).getOutputStream());
                    // Finishes the current entry before getNextEntry reads the next entry header.
                    stream.closeEntry();
                }
            }
            result = true;
        } catch (IOException e) {
            LASLog.androidLogger.logException(tag, e);
        } finally {
            if (stream != null) {
                try {
                    // A return inside finally overrides result, so an extraction that fully
                    // succeeded still reports false if closing throws.
                    stream.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return result;
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix is rejected: with base
        // /a/b, the target /a/bc/f does not start with /a/b/. The base path itself is accepted.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    public void enqueueMessage(Message campaignMessage) {
        // Queues the message on this handler's Looper, where handleMessage runs the messages in
        // send order.
        sendMessage(campaignMessage);
    }

    /**
     * Handles campaign messages:
     * 0 and 2 carry a MarketingMessage whose campaign is recorded as a statistic,
     * 1001 carries an event id that is matched against the campaigns.
     *
     * @param msg campaign message
     */
    @Override
    public void handleMessage(Message msg) {
        LASLog.i(tag, "handle message " + msg.what + " - " + msg.obj);
        // With no campaigns every message is dropped, including the statistics for what 0 and 2;
        // any what value other than 0, 2 and 1001 falls through the switch unhandled.
        List<Campaign> campaigns = LASMarketing.getCampaigns();
        if (campaigns == null || campaigns.isEmpty()) {
            return;
        }
        switch (msg.what) {
            case 0:
            case 2:
                // For 0 and 2 msg.obj must be a MarketingMessage, and for 1001 a String event id;
                // any other type throws ClassCastException on this thread.
                MarketingMessage message = (MarketingMessage) msg.obj;
                Campaign applyingCampaign = message.getFromCampaign();
                // The what code becomes the record's eventType, so 0 is stored as "0" and 2 as
                // "2".
                saveCampaign(applyingCampaign, String.valueOf(msg.what));
                break;
            case 1001:
                String event = (String) msg.obj;
                showMatchedCampaign(campaigns, event);
                break;
        }
    }

    private void showMatchedCampaign(List<Campaign> campaigns, String eventId) {
        // The stored EventEntity holds the campaign this event was matched to last time, so a
        // repeat event can keep that campaign.
        EventEntity previousEvent = LASMarketing.findEvent(eventId);
        String previousMatchedCampaignId = null;
        if (previousEvent != null) {
            previousMatchedCampaignId = previousEvent.getCampaignId();
        }
        LASLog.i(tag, "previousMatchedCampaignId is " + previousMatchedCampaignId);
        List<Campaign> matchedCampaigns = new ArrayList<Campaign>();
        // Invalid campaigns are skipped. If the remembered campaign is among the matches, the list
        // is cut to that one campaign and the scan stops; otherwise every valid match is kept.
        for (Campaign campaign : campaigns) {
            if (!campaign.isValid()) {
                continue;
            }
            if (campaign.matchesEvent(eventId)) {
                matchedCampaigns.add(campaign);
                if (previousMatchedCampaignId != null && previousMatchedCampaignId.equals(campaign.getObjectId())) {
                    matchedCampaigns.clear();
                    matchedCampaigns.add(campaign);
                    break;
                }
            }
        }

        if (!matchedCampaigns.isEmpty()) {//pick a random match, or the previously matched campaign
            // Example: with matches A, B and C and B remembered, the list is [B] after the break
            // and nextInt(1) picks B. With nothing remembered, nextInt(3) picks any of the three
            // with equal chance.
            Campaign matchedCampaign = matchedCampaigns.get(new Random().nextInt(matchedCampaigns.size()));
            if (matchedCampaign != null) {
                if (previousEvent == null) {
                    previousEvent = new EventEntity();
                }
                // The pick is saved under this event id, reusing the stored entity or a new one.
                // The next occurrence of the event then keeps this campaign while it stays valid
                // and matching.
                previousEvent.setCampaignId(matchedCampaign.getObjectId());
                previousEvent.setEventId(eventId);
                LASMarketing.saveEvent(previousEvent);
                currentCampaignId = matchedCampaign.getObjectId();
                // Uses the campaign's target creative; from here the work moves to the download
                // thread.
                prepareCreative(buildMessage(matchedCampaign, matchedCampaign.getTargetCreative()));
            }
        }
    }

    /**
     * Runs PrepareCreativeRunnable on downloadExecutor, so the download, the unzip and the later
     * showDialog call happen off the handler thread.
     */
    public void prepareCreative(MarketingMessage message) {
        downloadExecutor.execute(new PrepareCreativeRunnable(this, message));
    }

    /**
     * The URL, width and height come from the tablet or the phone fields of the creative, as
     * DeviceInfo.isTabletDevice decides. The creative position becomes the location that
     * DismissRunnable compares with center, full, top and bottom.
     */
    private MarketingMessage buildMessage(Campaign campaign, Creative creative) {
        MarketingMessage message = new MarketingMessage();
        message.setFromCampaign(campaign);
        message.setCampaignId(campaign.getObjectId());
        message.setLocation(creative.getPosition());
        if (DeviceInfo.isTabletDevice(LASConfig.getApplicationContext())) {
            message.setUrl(creative.getTabletUrl());
            message.setWidth(creative.getTabletWidth());
            message.setHeight(creative.getTabletHeight());
        } else {
            message.setUrl(creative.getPhoneUrl());
            message.setWidth(creative.getPhoneWidth());
            message.setHeight(creative.getPhoneHeight());
        }
        return message;
    }

    final void showDialog(MarketingMessage campaignMessage) {
        // Called on the download thread. Nothing is posted when there is no fragment manager or a
        // fragment tagged las_marketing_dialog already exists; otherwise ShowDialogRunnable is
        // posted to run on this handler's thread.
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag("las_marketing_dialog") == null) {
                post(new ShowDialogRunnable(this, campaignMessage));
            }
        }
    }

    private void saveCampaign(Campaign campaign, String eventName) {
        // Each put has its own try, so a JSONException becomes an encodeJsonError with a key label
        // and is thrown out of handleMessage, and no record is cached.
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", LASUtils.getUUID());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("uuid", e);
        }
        try {
            json.put("campaignId", campaign.getObjectId());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("campaignId", e);
        }
        try {
            json.put("appVersion", ManifestInfo.getAppVersion(LASConfig.getApplicationContext()));
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("appVersion", e);
        }
        try {
            json.put("osVersion", DeviceInfo.getOSVersion());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("osVersion", e);
        }
        try {
            json.put("title", campaign.getTitle());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("title", e);
        }
        try {
            json.put("appUserId", LASInstallation.refreshContainers());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("campaignId", e);
        }
        try {
            json.put("creative", campaign.getTargetCreativeId());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("creative", e);
        }
        try {
            json.put("campaignType", campaign.getType());
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("creative", e);
        }
        try {
            json.put("eventType", eventName);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("eventType", e);
        }
        LASLog.androidLogger.debug(tag, "save campaign " + json.toString());
        // The record is stored in the MarketingEvent cache, not sent from here; postPending then
        // asks the eventually job to handle pending work.
        MarketingEvent.cacheEvent(json);
        LASConfig.getEventuallyJob().postPending();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void dismissDialog() {
        if (fragmentManager != null) {
            // Only a fragment under the dialog tag that is a MarketingDialogFragment is dismissed;
            // anything else under that tag is left alone.
            Fragment fragment = fragmentManager.findFragmentByTag("las_marketing_dialog");
            if (fragment != null) {
                if (fragment instanceof MarketingDialogFragment) {
                    ((MarketingDialogFragment) fragment).dismiss();
                }
            }
        }
    }

    final boolean downloadMessageIfNeeded(MarketingMessage campaignMessage) {
        LASLog.androidLogger.debug(tag, "downloadMessageIfNeeded");
        // The zip path depends only on the campaign id, so an existing zip for the campaign counts
        // as ready even when the message carries a different URL.
        FileHandle htmlZip = zipDirFor(campaignMessage);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // This is the fast path: a URL recorded in downloadedUrls, or a zip already on disk,
            // returns true without network access.
            if (downloadedUrls.containsKey(campaignMessage.getUrl()) || htmlZip.exist()) {
                return true;
            }
            // A successful download records the URL, and a failed one removes it from the set.
            if (downloadUrl(campaignMessage.getUrl(), htmlZip)) {
                downloadedUrls.put(campaignMessage.getUrl(), campaignMessage.getUrl());
            } else {
                downloadedUrls.remove(campaignMessage.getUrl());
            }
        }
        // Reached whenever the fast path did not return. The download runs once more here,
        // whatever happened above, and this attempt's result is returned.
        return downloadUrl(campaignMessage.getUrl(), htmlZip);
    }

    private boolean downloadUrl(String url, FileHandle zipFile) {
        boolean result = false;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            URL targetUrl = new URL(url);
            connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.connect();
            // On a non-200 status the error body, if any, is read and logged as an
            // LASServerException carrying the status code. Nothing is written to zipFile and the
            // method returns false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                input = connection.getErrorStream();
                byte[] buffer = new byte[1024];
                int i;
                ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
                // The null check covers a connection with no error stream, and a read result of 0
                // or -1 ends the loop.
                while (input != null && (i = input.read(buffer)) > 0) {
                    responseBody.write(buffer, 0, i);
                }
                LASServerException e = LASExceptionHandler.apiError(responseBody.toString());
                e.setHttpStatusCode(connection.getResponseCode());
                LASLog.androidLogger.error(tag, e.getMessage());
            } else {
                input = connection.getInputStream();
                FileUtils.copyTo(input, zipFile.getOutputStream());
                result = true;
            }
        } catch (IOException e) {
            LASLog.androidLogger.error(tag, e.getMessage());
            // The partly written zip is deleted so the exist() check in downloadMessageIfNeeded
            // cannot later take it for a complete download.
            zipFile.getFile().delete();
        } finally {
            // The stream is closed and the connection disconnected on every path; an exception
            // from close is ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    final FileHandle htmlDirFor(MarketingMessage message) {
        // Both paths are the campaign id under their cache root, so one campaign has one html
        // folder and one zip file, whatever its URL.
        return FileHandles.absolute(htmlDir, message.getCampaignId());
    }

    final FileHandle zipDirFor(MarketingMessage message) {
        return FileHandles.absolute(zipDir, message.getCampaignId());
    }

    public String getCampaignId() {
        return currentCampaignId;
    }
}
