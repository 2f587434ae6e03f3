package as.leap;

import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;

import unnamed.ApiRequest;
import unnamed.ObjectRequest;

/**
 * This is installation manager, which deal with save | getInstallation | fetchFromServer process
 */
public final class LASInstallationManager {
  /**
   * lock constructor
   */
  private LASInstallationManager(){};

  /**
   *
   * @param installation beSaved
   * @param callback call after save complete
   */
  public static <T extends LASInstallation> void saveInBackground(T installation, SaveCallback callback) {
    // Builds a SAVE request for the given installation and runs it in the background. The callback
    // may be null.
    ObjectRequest<T> request = new ObjectRequest<T>(ApiRequest.RequestType.SAVE, installation);
    request.execute(callback);
  }

  public static <T extends LASInstallation> void saveInBackground(T installation) {
    // Saves without a callback.
    saveInBackground(installation, null);
  }

  /**
   * query current installation
   * @param installation currentInstallation
   * @param callback call after query complete
   */
  public static void getInstallationInBackground(LASInstallation installation, GetCallback<LASInstallation> callback) {
    // Uses the GET_INSTALL request type, which is separate from the FETCH type used by
    // fetchInBackground.
    ObjectRequest<LASInstallation> request =
            new ObjectRequest<LASInstallation>(ApiRequest.RequestType.GET_INSTALL, installation);
    request.execute(callback);
  }

  /**
   * Alters the data of the local LASobject to match the copy stored on the server.
   * @param installation The {@link LASInstallation} object.
   * @param callback callback When the refresh is completed or failed.
   */
  public static <T extends LASInstallation> void fetchInBackground(T installation, GetCallback<T> callback) {
    ObjectRequest<T> request = new ObjectRequest<T>(ApiRequest.RequestType.FETCH, installation);
    request.execute(callback);
  }
}
