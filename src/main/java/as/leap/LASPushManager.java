package as.leap;

import as.leap.callback.SaveCallback;

/**
 * Subscribes the current installation to push channels.
 */
@SuppressWarnings({"ALL"})
public final class LASPushManager {
    private LASPushManager() {
        //invisible constructor
    }

    /**
     * Subscribes the current Installation to the specified channel.
     *
     * @param channel The channel to subscribe to.
     */
    public static void subscribeInBackground(String channel, SaveCallback saveCallback) {
        // This changes the shared current installation and saves it in the background. The outcome
        // is passed to saveCallback.
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        installation.setChannel(channel);
        LASInstallationManager.saveInBackground(installation, saveCallback);
    }

    /**
     * Unsubscribes the current Installation from the specified channel.
     *
     * @param channel The channel to unsubscribe from.
     */
    public static void unsubscribeInBackground(String channel, SaveCallback saveCallback) {

        // The shared current installation is changed and saved in the background, and saveCallback
        // receives the result.
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        installation.setChannels(channel);
        LASInstallationManager.saveInBackground(installation, saveCallback);
    }
}
