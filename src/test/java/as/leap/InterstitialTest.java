package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import as.leap.exception.LASException;
import cloudapi.AdRoutes;
import cloudapi.CloudServer;

/** The interstitial ad is loaded, shown, clicked and tracked, and the install reward reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Records each callback. The fields are volatile so that the polling in idleUntil sees writes
     * made on another thread.
     */
    static class Recorder extends LASInterstitial.InterstitialAdapter {
        volatile boolean loaded, shown, clicked, canceled;
        volatile LASException failed;
        volatile LASReward reward;

        @Override public void onLoaded() { loaded = true; }
        @Override public void onShown() { shown = true; }
        @Override public void onClicked() { clicked = true; }
        @Override public void onCanceled() { canceled = true; }
        @Override public void onFailed(LASException e) { failed = e; }
        @Override public void onFinished(LASReward r) { reward = r; }
    }

    @Test
    public void adIsShownClickedTrackedAndTheClickedAdRewardedAfterInstall() throws Exception {
        final CloudServer s = AdsTestSupport.init();
        // This ad's reward is 30; the reward checked at the end must be this number.
        AdRoutes.putInterstitial(s, "f3", "com.example.f3game", 30, "f3 image".getBytes("UTF-8"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder cb = new Recorder();
        LASInterstitial ad = LASInterstitial.from(activity).callback(cb).national("f3").build();
        ad.loadOnce();
        CloudTestSupport.idleUntil(() -> cb.loaded);
        assertTrue(ad.isReady());
        // Reset so the later wait sees the next ad's load, not this one.
        cb.loaded = false;

        ad.show();
        assertTrue(cb.shown);
        // Showing the ad records a DISPLAY tracking.
        AdsTestSupport.awaitRecord(s, AdRoutes.AD_TRACKINGS, "step", LASAdManager.TrackType.DISPLAY.getStep());
        // In the dialog's view, child 0 is the ad picture tapped here; child 1 is the close button
        // tapped later.
        ViewGroup content = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(0).performClick();
        assertTrue(cb.clicked);
        // The next ad, built once this one closes, is worth nothing: the reward stays the clicked ad's.
        s.table(AdRoutes.ADS).clear();
        AdRoutes.putInterstitial(s, "f3", "com.example.next", 0, "next image".getBytes("UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        // The click opens the store page of the ad's package.
        assertEquals(Uri.parse("market://details?id=com.example.f3game"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals("track-f3-com.example.f3game",
                AdsTestSupport.awaitRecord(s, AdRoutes.AD_TRACKINGS, "step", LASAdManager.TrackType.CLICK.getStep()).getString("scheduleId"));
        // The closed ad loads the next one, whose close button cancels it.
        CloudTestSupport.idleUntil(() -> cb.loaded);
        ad.show();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        CloudTestSupport.idleUntil(() -> cb.canceled);
        ad.destroy();

        // The install broadcast for the clicked ad's package records INSTALL and starts the reward
        // screen.
        new LASInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.f3game")));
        AdsTestSupport.awaitRecord(s, AdRoutes.AD_TRACKINGS, "step", LASAdManager.TrackType.INSTALL.getStep());
        Intent rewardIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LASAdActivity.class.getName(), rewardIntent.getComponent().getClassName());

        // The reward screen's open button needs a launcher activity for the installed package to
        // resolve.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.f3game");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.f3game";
        launcher.activityInfo.name = "com.example.f3game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, launcher);
        LASAdActivity adActivity = Robolectric.buildActivity(LASAdActivity.class, rewardIntent).setup().get();
        View open = LASAdActivity.getActiveDialog(adActivity).findViewById(
                adActivity.getResources().getIdentifier("las_ad_active_button", "id", adActivity.getPackageName()));
        // Opening the app pays out the clicked ad's 30 coins and shows the congratulation dialog.
        open.performClick();
        CloudTestSupport.idleUntil(() -> cb.reward != null);
        assertEquals(30, cb.reward.getCoin());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdCongratulationDialog);
        AdsTestSupport.drain();
    }

    @Test
    public void adOfAnInstalledAppIsSkippedUnlessTheFilterIsOff() throws Exception {
        CloudServer s = AdsTestSupport.init();
        AdRoutes.putInterstitial(s, "f3f", "com.example.installed", 0, "f3f image".getBytes("UTF-8"));
        // The ad's package is already installed when the ads load.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final Recorder filtered = new Recorder();
        LASInterstitial.from(activity).callback(filtered).national("f3f").build().loadOnce();
        // With the filter on, the only ad is skipped, so the load fails and onLoaded never runs.
        CloudTestSupport.idleUntil(() -> filtered.failed != null);
        assertFalse(filtered.loaded);

        final Recorder unfiltered = new Recorder();
        // disableFilter lets the same ad load.
        LASInterstitial.from(activity).callback(unfiltered).national("f3f").disableFilter().build().loadOnce();
        CloudTestSupport.idleUntil(() -> unfiltered.loaded);
    }
}
