/*
 * Produces the request that saves a passport. create casts the loaded object to LASPassport, so
 * any other type fails with ClassCastException, and wraps it in a SAVE PassportRequest.
 */
package unnamed;

import as.leap.LASDataManager;
import as.leap.LASObject;
import as.leap.LASPassport;

public final class PassportSaveOperationFactory implements LASDataManager.RequestFactory {
    @Override
    public ApiRequest create(LASObject loadedObject) {
        LASPassport passport = (LASPassport) loadedObject;
        return this.createSaveOperation(passport);
    }

    public ApiRequest createSaveOperation(LASPassport passport) {
        return new PassportRequest<>(ApiRequest.RequestType.SAVE, passport);
    }
}
