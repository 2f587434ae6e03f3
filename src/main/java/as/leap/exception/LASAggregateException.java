/*
 * Exception with error code -1 and a fixed message that holds a list of further LAS exceptions,
 * empty at creation.
 */
package as.leap.exception;

import java.util.ArrayList;
import java.util.List;

public class LASAggregateException extends LASException {
    private static final long serialVersionUID = -632228759251521895L;
    private List<LASException> exceptions = new ArrayList<>();

    public LASAggregateException() {
        super(-1, "aggregate exception");
    }

}
