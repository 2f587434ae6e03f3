package as.leap.callback;

import as.leap.exception.LASAggregateException;
import as.leap.exception.LASException;

import java.util.List;

public abstract class AggregationCallback<T extends LASException> extends LASCallback<List<T>> {
    public abstract void done(List<T> errors, LASAggregateException e);

    @Override
    public void internalDone(List<T> errors, LASException e) {
        // Any error that is not an LASAggregateException is dropped, and done then gets null as on
        // success.
        if (e instanceof LASAggregateException) {
            done(errors, (LASAggregateException) e);
        } else {
            done(errors, null);
        }
    }

}
