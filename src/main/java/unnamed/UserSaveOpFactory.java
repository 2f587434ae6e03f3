/*
 * Builds a SAVE request for a user, serving as the data manager's request factory for users.
 */
package unnamed;

import as.leap.LASDataManager;
import as.leap.LASUser;

public final class UserSaveOpFactory implements LASDataManager.RequestFactory<LASUser>{

    @Override
    public ApiRequest create(LASUser obj) {
        return new UserRequest(ApiRequest.RequestType.SAVE, obj);
    }
}
