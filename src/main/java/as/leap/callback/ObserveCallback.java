/*
 * Deprecated adapter that forwards the list of LASParam values and any error unchanged to the
 * abstract done.
 */
package as.leap.callback;

import as.leap.LASParam;
import as.leap.exception.LASException;

import java.util.List;

@Deprecated
public abstract class ObserveCallback extends LASCallback<List<LASParam>> {

  @Override
  public final void internalDone(List<LASParam> paramList, LASException e) {
    done(paramList, e);
  }

  public abstract void done(List<LASParam> paramList, LASException e);
}
