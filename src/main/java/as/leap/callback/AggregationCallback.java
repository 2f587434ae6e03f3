package as.leap.callback;

import as.leap.exception.LASAggregateException;
import as.leap.exception.LASException;

import java.util.List;

public abstract class AggregationCallback<T extends LASException> extends LASCallback<List<T>> {
    public abstract void done(List<T> errors, LASAggregateException e);

    @Override
    public void internalDone(List<T> errors, LASException e) {
        // Any other error is handed on as the cause of an LASAggregateException, so done gets null
        // only on success.
        if (e instanceof LASAggregateException) {
            done(errors, (LASAggregateException) e);
        } else if (e != null) {
            LASAggregateException aggregate = new LASAggregateException();
            aggregate.initCause(e);
            done(errors, aggregate);
        } else {
            done(errors, null);
        }
    }

}
