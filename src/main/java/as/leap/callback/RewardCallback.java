/*
 * Forwards the LASReward result and any error unchanged to the abstract done.
 */
package as.leap.callback;

import as.leap.LASReward;
import as.leap.exception.LASException;

public abstract class RewardCallback extends LASCallback<LASReward>{

  @Override
  public final void internalDone(LASReward reward, LASException e){
    done(reward, e);
  }

  public abstract void done(LASReward reward, LASException e);
}
