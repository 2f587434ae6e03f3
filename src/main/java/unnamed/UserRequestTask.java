/*
 * Sends a user request through requestObject. UserResponseListener reads the user, request and
 * callback fields from this task to update the user and complete the callback.
 */
package unnamed;

import as.leap.AbstractUser;
import as.leap.callback.LASCallback;

class UserRequestTask<T extends AbstractUser> extends BaseTask {

    AbstractUser user;
    ApiRequest request;
    LASCallback<T> callback;

    /* package */ UserRequestTask(AbstractUser user, ApiRequest request, LASCallback<T> callback) {
        this.user = user;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new UserResponseListener(this), callback);
    }
}
