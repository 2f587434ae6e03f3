/*
 * Generic over an AbstractUser subtype; internalDone forwards the user and any error unchanged to
 * done.
 */
package as.leap.callback;

import as.leap.AbstractUser;
import as.leap.exception.LASException;

public abstract class LogInCallback<T extends AbstractUser> extends LASCallback<T> {
    @Override
    public final void internalDone(T user, LASException e) {
      done(user, e);
    }

    public  abstract void done(T user, LASException e);
}
