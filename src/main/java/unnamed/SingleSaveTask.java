/*
 * Saves one object. When its ACL validates, the object is sent at once; otherwise a dirty current
 * user is first saved with a UserLoginListener. Replies to the object request go to
 * CallbackTaskListener.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

class SingleSaveTask<T extends LASObject> extends BaseTask {

    LASObject object;
    ApiRequest request;
    LASCallback<T> callback;

    SingleSaveTask(LASObject object, ApiRequest request, LASCallback<T> callback) {
        super();
        this.object=object;
        this.request=request;
        this.callback=callback;
    }

    @Override
    public void execute() {
        if (canSaveDirectly()) {
            sendSave();
        } else {
            saveWithUser();
        }
    }

    /**
     * An ACL naming the unsaved current user needs that user saved first.
     */
    private boolean canSaveDirectly() {
        try {
            // The exception is discarded here; sendSave validates again and reports any failure to
            // the callback.
            prepareObject();
            return true;
        } catch (LASException e) {
            return false;
        }
    }

    private void prepareObject() throws LASException {
        if(object != null) {
            object.validateACL();
        }

    }

    final void sendSave() {
        try {
            prepareObject();
        } catch (LASException e) {
            // The callback is called without a null check, so this path needs a non-null callback.
            callback.internalDone(null, e);
            return;
        }
        requestObject(request, new CallbackTaskListener(this), callback);
    }

    private void saveWithUser() {
        LASUser user = LASUser.getCurrentUser();
        // A null or clean user leaves nothing to save first, so the object is sent and a failing
        // ACL is reported.
        if (null != user && user.isDirty()) {
            UserRequest req = new UserRequest(ApiRequest.RequestType.SAVE, user);
            requestObject(req,new UserLoginListener(this,req,user),callback);
        } else {
            sendSave();
        }
    }

}
