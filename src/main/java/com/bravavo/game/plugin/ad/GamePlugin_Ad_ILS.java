/*
 * Ad plugin for the "ils" network, built on an LASInterstitial that is created in doCreate with
 * this object as its callback. The SDK then calls back onLoaded, onFailed, onShown, onClicked and
 * onFinished. Of these, only onFailed and onFinished send an event to the native side, through
 * GamePlugin_Ad_Receiver. isReady and showInterstitialAd read the same interstitial field, so they
 * report not ready, or send load_failure, until doCreate has built it.
 */
package com.bravavo.game.plugin.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import as.leap.LASInterstitial;
import as.leap.LASReward;
import as.leap.exception.LASException;

public class GamePlugin_Ad_ILS extends GamePlugin_Ad implements LASInterstitial.InterstitialCallback {
    /**
     * Stays null until doCreate runs, and stays null if the builder returned null; every use
     * checks for that.
     */
    private LASInterstitial interstitial = null;
    public static final String pluginName = "ils";

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public boolean doCreate(Activity act, Bundle savedInstanceState) {
        // Registering this object as the callback routes the SDK's load, show and finish events to
        // the methods below, and load starts fetching at once.
        interstitial = LASInterstitial.from(act).callback(this).build();
        if (interstitial != null) {
            interstitial.load();
        }

        preloadAd();

        // Returns true even when the builder gave back null, so success here does not promise an
        // ad.
        return true;
    }


    @Override
    public boolean isReady() {
        if (interstitial != null) {
            boolean isReady = interstitial.isReady();
            Log.e("ad", "is ready " + isReady);
            return isReady;
        } else {
            return false;
        }
    }

    @Override
    public void doDestroy(Activity act) {
        if (interstitial != null) {
            interstitial.destroy();
        }

        // The SDK object is destroyed first, then the base class hook runs.
        super.doDestroy(act);
    }

    void preloadAd() {
    }

    void unloadAd() {
    }

    void showAd() {
    }


    @Override
    public void onLoaded() {
        Log.e("ad", "advertisement is ready for showing");
    }

    @Override
    public void onFailed(LASException e) {
        // getMessage may be null here, so it is converted to text before logging.
        Log.e("ils ad onFaile====", String.valueOf(e.getMessage()));
        // A failed load is reported as load_failure for "ils" with an empty extra field.
        GamePlugin_Ad_Receiver.onAdAction(GamePlugin_Ad_Receiver.Tag_Ad_Receiver_Action_LoadFailure, pluginName, "");
    }

    @Override
    public void onShown() {
        Log.e("ad", "advertisement is showing");
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onClicked() {
        Log.e("ad", "advertisement is clicked");
    }

    @Override
    public void onFinished(LASReward LASReward) {
        Log.e("ad", "finish mission and get coin " + LASReward);

        // The reward's coin count is sent as text in the extra field; for example, 5 coins gives
        // "5".
        GamePlugin_Ad_Receiver.onAdAction(GamePlugin_Ad_Receiver.Tag_Ad_Receiver_Action_Finish, pluginName, "" + LASReward.getCoin());

        preloadAd();
    }

    @Override
    public void showInterstitialAd(String plat) {
        Log.e("ad", "ils showInterstitialAd");
        doShowAd();
    }

    private void doShowAd() {
        // If no ad is loaded, the caller gets the same load_failure event as a failed load, so the
        // native side needs to handle only one failure case.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
        } else {
            Log.d("ad", "ad isnot ready");
            GamePlugin_Ad_Receiver.onAdAction(GamePlugin_Ad_Receiver.Tag_Ad_Receiver_Action_LoadFailure, pluginName, "");
        }
    }
}
