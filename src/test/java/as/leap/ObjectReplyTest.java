/*
 * Checks that an update and a delete of an object removed on the server both fail with a not-found
 * error. The row is created through the server routes and then deleted straight from the server
 * table, so the client shell still carries the old objectId. Each call reports code 101 with a
 * message that names the operation.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import as.leap.callback.DeleteCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;
import cloudapi.CoreRoutes;

/** ObjectRequest's reply rule: an update or delete the server answers with "number":0 touched nothing, a not-found error. */
@RunWith(RobolectricTestRunner.class)
public class ObjectReplyTest {

    @Test
    public void updateAndDeleteOfMissingObjectAreNotFound() throws Exception {
        CloudServer server = CloudTestSupport.initSdk();
        String id = CoreRoutes.of(server).create("OrGone", new JSONObject().put("name", "x")).getString("objectId");
        // Removing the row directly from the table means the SDK gets no notice of the delete.
        server.table("OrGone").remove(id);

        LASObject gone = LASObject.createWithoutData("OrGone", id);
        gone.put("name", "y");
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASDataManager.saveInBackground(gone, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        });
        // Code and message are joined into one string so a single assertion checks both.
        assertEquals("101 Object not found for update.", saved.await().error.getCode() + " " + saved.error.getMessage());

        final CloudTestSupport.Result<Void> deleted = new CloudTestSupport.Result<Void>();
        LASDataManager.deleteInBackground(gone, new DeleteCallback() {
            @Override
            public void done(LASException e) {
                deleted.set(null, e);
            }
        });
        assertEquals("101 Object not found for delete.", deleted.await().error.getCode() + " " + deleted.error.getMessage());
    }
}
