/*
 * Drops the Void result and forwards only the exception to the abstract done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class RequestEmailVerifyCallback extends LASCallback<Void> {
    @Override
    public final void internalDone(Void t, LASException e) {
        done(e);
    }

    public abstract void done(LASException e);
}
