/*
 * Volley error listener for the user request that passes the VolleyError unchanged to the callback
 * as done(null, error), without copying any response body into the message.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.instagram.Instagram;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class InstagramUserListener implements Response.ErrorListener {

  final Instagram instagram;
  final Platform.SignRequestCallback callback;

  public InstagramUserListener(Instagram instagram,
                               Platform.SignRequestCallback callback) {
    this.instagram = instagram;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    this.callback.done(null, error);
  }
}
