package unnamed;

import as.leap.LASDataManager;
import as.leap.LASObject;
import as.leap.LASPassport;

public final class PassportSaveOperationFactory implements LASDataManager.RequestFactory {
    @Override
    public Request createRequest(LASObject loadedObject) {
        // Always builds a save request. The cast requires the object to be a LASPassport.
        LASPassport passport = (LASPassport) loadedObject;
        return this.createSaveOperation(passport);
    }

    public Request createSaveOperation(LASPassport passport) {
        return new PassportRequest<>(Request.Type.SAVE, passport);
    }
}
