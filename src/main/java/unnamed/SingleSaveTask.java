package unnamed;

import as.leap.LASObject;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

/**
 * Saves one object, first saving the current user when the object cannot be saved directly.
 */
class SingleSaveTask<T extends LASObject> extends BaseTask {

    private LASObject object;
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
        // The object is cast to LASUser, so any other object type fails here with a
        // ClassCastException.
        if (((LASUser)object).canSaveDirectly()) {
            sendSave();
        } else {
            saveWithUser();
        }
    }

    private void prepareObject() throws LASException {
        if(object != null) {
            object.validateForSave();
        }

    }

    final void sendSave() {
        try {
            prepareObject();
        } catch (LASException e) {
            // A validation failure is reported without sending and without recording timing.
            callback.internalDone(null, e);
            return;
        }
        requestObject(request, new SingleSaveListener(this), callback);
    }

    private void saveWithUser() {
        LASUser user = LASUser.getCurrentUser();
        // Falls through to a plain save when there is no current user or it has no unsaved
        // changes.
        if (null != user && user.needsSave()) {
            UserRequest req = new UserRequest(ApiRequest.RequestType.SAVE, user);
            requestObject(req,new SingleSaveUserListener(this,req,user),callback);
        } else {
            sendSave();
        }
    }

}
