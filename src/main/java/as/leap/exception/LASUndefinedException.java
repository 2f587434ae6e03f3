/*
 * Fallback exception with error code -1 that either wraps a cause under a fixed message or stands
 * alone.
 */
package as.leap.exception;

public class LASUndefinedException extends LASException {


    public LASUndefinedException(Throwable e) {
        super("undefined exception occurs", e);
        this.errorCode = -1;
    }

    public LASUndefinedException() {
        super(-1, "undefined exception occurs");
    }
}
