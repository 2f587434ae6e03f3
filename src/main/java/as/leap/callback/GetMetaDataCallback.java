/*
 * Final internalDone hands the LASPrivateFile result and any error straight to the abstract done
 * for subclasses.
 */
package as.leap.callback;

import as.leap.LASPrivateFile;
import as.leap.exception.LASException;

public abstract class GetMetaDataCallback extends LASCallback<LASPrivateFile> {
  @Override
  public final void internalDone(LASPrivateFile file, LASException e){
    done(file, e);
  }

  public abstract void done(LASPrivateFile file, LASException e);
}
