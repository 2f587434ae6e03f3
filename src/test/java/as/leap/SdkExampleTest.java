/*
 * Saves one GameScore object and queries it back by its player field, each step waiting on its
 * callback through a Result before the next one starts.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import as.leap.callback.FindCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

/** The README's SDK example: save an object, query it back, against the cloud API replacement. */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleTest {

    @Test
    public void saveAndQueryBack() throws Exception {
        // The returned server is not needed here: both steps go through the SDK alone.
        CloudTestSupport.initSdk();

        LASObject score = new LASObject("GameScore");
        score.put("player", "ann");
        score.put("points", 1200);
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASDataManager.saveInBackground(score, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        });
        // The query has to follow the completed save, otherwise the find could run before the
        // object exists on the server.
        saved.get();

        LASQuery<LASObject> query = LASQuery.getQuery("GameScore");
        query.whereEqualTo("player", "ann");
        final CloudTestSupport.Result<List<LASObject>> found = new CloudTestSupport.Result<List<LASObject>>();
        LASQueryManager.findAllInBackground(query, new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> objects, LASException e) {
                found.set(objects, e);
            }
        });
        List<LASObject> objects = found.get();
        assertEquals(1, objects.size());
        // The id check ties the found row to the object saved above, since the save fills in the
        // object id on the local instance.
        assertEquals(score.getObjectId(), objects.get(0).getObjectId());
        assertEquals(1200, objects.get(0).getInt("points"));
    }
}
