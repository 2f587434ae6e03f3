/*
 * Forwards the file path string and any error unchanged to the abstract done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class DownloadCallback extends LASCallback<String> {
  @Override
  public final void internalDone(String filePath, LASException e){
    done(filePath,e);
  }

  public abstract void done(String filePath, LASException e);
}
