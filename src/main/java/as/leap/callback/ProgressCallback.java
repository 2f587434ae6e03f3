/*
 * Calls done only when the Integer exceeds the highest value seen so far, starting from 0, and
 * ignores the error; 10, 5, 20 gives done(10) then done(20).
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class ProgressCallback extends LASCallback<Integer> {
    private Integer mMaxProgressSoFar = 0;
    public abstract void done(int percentDone);

    @Override
    public final void internalDone(Integer t, LASException e) {
        if(t > mMaxProgressSoFar){
            mMaxProgressSoFar = t;
            done(t);
        }
    }
}
