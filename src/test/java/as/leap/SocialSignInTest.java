/*
 * Starts the SDK, signs out, and drives Facebook, Google and Instagram sign-in from a Robolectric
 * activity; each call should open an OAuthDialog whose WebView loads the service's authorize page
 * with the configured client id. The second half signs in with a ready Facebook id and token,
 * which must create a new cloud user linked to Facebook, then starts a Google link on that user.
 * Each page check reads the latest shown dialog, so the calls must run one at a time in this
 * order.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import as.leap.callback.LogInCallback;
import as.leap.exception.LASException;
import as.leap.external.social.common.OAuthDialog;

import static org.robolectric.Shadows.shadowOf;

/** Facebook, Google and Instagram sign-in and linking run up to their services; a Facebook token signs in on the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Reads whichever dialog was shown last, so it must run right after the call it checks; the
     * WebView's last loaded URL is the authorize page that call opened.
     */
    private static String authorizePageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OAuthDialog);
        WebView web = OAuthDialog.webViewOf((OAuthDialog) dialog);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void signInsOpenTheServicesPagesAndATokenSignsIn() throws Exception {
        CloudTestSupport.initSdk();
        LASUser.logOut();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the page each browser flow opens is checked, so this callback ignores whatever it
        // might receive.
        LogInCallback<LASUser> none = new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
            }
        };

        LASFacebookUtils.initialize("fb-app", "fb-secret");
        LASFacebookUtils.logInInBackground(activity, none);
        assertTrue(authorizePageShown().startsWith("https://www.facebook.com/dialog/oauth?client_id=fb-app&"));
        LASGoogleUtils.initialize("g-client", "g-secret");
        LASGoogleUtils.logInInBackground(activity, none);
        assertTrue(authorizePageShown().startsWith("https://accounts.google.com/o/oauth2/auth?client_id=g-client&"));
        LASInstagramUtils.initialize("ig-client", "ig-secret");
        LASInstagramUtils.logInInBackground(activity, none);
        assertTrue(authorizePageShown().startsWith("https://api.instagram.com/oauth/authorize/?client_id=ig-client&"));

        final CloudTestSupport.Result<LASUser> r = new CloudTestSupport.Result<LASUser>();
        // This overload takes the Facebook id, token and an expiry in milliseconds instead of an
        // activity, so its result can be awaited from the cloud.
        LASFacebookUtils.logInInBackground("fb-c4", "fb-token", 1500000000000L, new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
                r.set(user, e);
            }
        });
        LASUser user = r.get();
        assertTrue(user.isNew());
        assertTrue(LASFacebookUtils.isLinked(user));
        // The platform object keeps the token used for the sign-in, which is what this compares
        // against.
        assertEquals("fb-token", LASFacebookUtils.getPlatform().getAccessToken());
        // Linking the signed-in user to Google runs up to Google's page as well.
        LASGoogleUtils.linkInBackground(user, activity, null);
        assertTrue(authorizePageShown().startsWith("https://accounts.google.com/o/oauth2/auth?client_id=g-client&"));
        LASUser.logOut();
    }
}
