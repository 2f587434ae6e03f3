/*
 * Forwards the Integer amount to done when there is no error; whenever an error is present the
 * amount is replaced with -1.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class ConsumeCoinCallback extends LASCallback<Integer> {
    @Override
    public final void internalDone(Integer t, LASException e) {
        if (e == null) {
            done(t, null);
        } else {
            done(-1, e);
        }
    }

    public abstract void done(Integer amount, LASException e);
}
