/*
 * Request factory that turns any given object into a save-type object request for the data
 * manager.
 */
package unnamed;

import as.leap.LASDataManager;
import as.leap.LASObject;

public final class SaveOperationFactory implements LASDataManager.RequestFactory {

    @Override
    public ApiRequest create(LASObject object) {
        return new ObjectRequest<>(ApiRequest.RequestType.SAVE, object);
    }

}
