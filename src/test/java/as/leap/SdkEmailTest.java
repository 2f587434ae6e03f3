/*
 * Sends a templated email through LASEmailManager by provider, waits on the callback, and checks
 * the single record the server added to its outbox.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import as.leap.callback.SendEmailCallback;
import as.leap.exception.LASException;
import cloudapi.CoreRoutes;

/** An email sent through the provider lands in the server's outbox with its template, recipients and arguments. */
@RunWith(RobolectricTestRunner.class)
public class SdkEmailTest {

    @Test
    public void sendByProviderReachesOutbox() throws Exception {
        CoreRoutes core = CoreRoutes.of(CloudTestSupport.initSdk());
        // The outbox size is taken first, so the new entry is found at index before whatever
        // earlier tests left there.
        int before = core.outbox().size();
        LASEmail email = new LASEmail();
        email.setTemplateName("welcome");
        email.setFrom("game@example.com");
        email.addTo("ann@example.com");
        email.putSubjectArgs("name", "Ann");
        final CloudTestSupport.Result<Void> sent = new CloudTestSupport.Result<Void>();
        LASEmailManager.sendEmailByProviderInBackground(email, new SendEmailCallback() {
            @Override
            public void done(LASException e) {
                sent.set(null, e);
            }
        });
        // The value is unused; the call only waits for the send callback, so the outbox is read
        // after the send finished.
        sent.get();

        List<JSONObject> outbox = core.outbox();
        assertEquals(before + 1, outbox.size());
        assertEquals("welcome", outbox.get(before).getString("templateName"));
        // Recipients and subject arguments sit nested under provider in the stored record, while
        // the template name is at its top level.
        JSONObject provider = outbox.get(before).getJSONObject("provider");
        assertEquals("ann@example.com", provider.getJSONArray("to").getString(0));
        assertEquals("Ann", provider.getJSONObject("subjectArgs").getString("name"));
    }
}
