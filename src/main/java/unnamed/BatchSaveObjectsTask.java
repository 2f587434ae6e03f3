/*
 * Saves a list of objects in one request. A dirty current user is saved first. Then every object's
 * ACL is validated and the batch request is sent, and BatchSaveObjectsListener handles the array
 * reply.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

import java.util.Iterator;
import java.util.List;

class BatchSaveObjectsTask<T extends LASObject> extends BaseTask {

    final static String TAG = BatchSaveObjectsTask.class.getName();

    List<T> objects;

    ApiRequest request;

    LASCallback<T> callback;

    BatchSaveObjectsTask(List<T> objects, ApiRequest request, LASCallback<T> callback) {
        super();
        this.objects = objects;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        saveAll();
    }

    /**
     * A null list skips validation; the first object whose ACL check throws stops the loop, and
     * its exception is reported.
     */
    private void prepareObjects() throws LASException {
        if(this.objects != null) {
            Iterator<T> iterator = this.objects.iterator();

            while(iterator.hasNext()) {
                T object = iterator.next();
                object.validateACL();
            }
        }

    }

    /**批量发送*/
    final void sendBatch() {
        // Reached directly or from UserSaveListener after the user save succeeds, so validation
        // runs only once the user has its server data.
        try {
            prepareObjects();
        } catch (LASException e) {
            // Like the network paths, a validation failure is reported only when a callback was given.
            if (this.callback != null) {
                this.callback.internalDone(null, e);
            }
            return;
        }

        BatchSaveObjectsListener listener = new BatchSaveObjectsListener(this);
        requestArray(this.request, listener, callback);
    }

    private void saveAll() {
        LASUser user = LASUser.getCurrentUser();
        // Only a dirty current user triggers the extra save; a null or clean user goes straight to
        // the batch.
        if(null!=user && user.isDirty()) {
            UserRequest req = new UserRequest(ApiRequest.RequestType.SAVE, user);
            UserSaveListener l = new UserSaveListener(this,req,user);
            requestObject(req, l, this.callback);
        } else {
            this.sendBatch();
        }
    }



}
