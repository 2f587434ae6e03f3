/*
 * Builds save requests for roles; create expects a LASRole and throws ClassCastException for any
 * other object.
 */
package unnamed;

import as.leap.LASDataManager;
import as.leap.LASObject;
import as.leap.LASRole;

public final class RoleSaveOpFactory implements LASDataManager.RequestFactory{

    public RoleSaveOpFactory(){

    }

    @Override
    public ApiRequest create(LASObject obj) {
        return this.createForRole((LASRole)obj);
    }

    public ApiRequest createForRole(LASRole role) {
        return new RoleRequest<>(ApiRequest.RequestType.SAVE, role);
    }
}
