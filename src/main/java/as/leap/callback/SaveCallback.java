/*
 * Passes only the exception to done, discarding the Void result.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class SaveCallback extends LASCallback<Void> {
  @Override
  public final void internalDone(Void t, LASException e){
    done(e);
  }

  public abstract void done(LASException e);
}
