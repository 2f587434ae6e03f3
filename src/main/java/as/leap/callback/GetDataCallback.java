/*
 * Forwards the raw byte array result and any error unchanged to the abstract done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class GetDataCallback extends LASCallback<byte[]> {
  @Override
  public final void internalDone(byte[] data, LASException e){
    done(data, e);
  }

  public abstract void done(byte[] data, LASException e);
}
