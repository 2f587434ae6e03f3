package as.leap.exception;

/**
 * Base of the SDK's checked exceptions: an error code (the server's "errorCode", -1 when none is
 * known) with a message.
 */
public class LASException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 for the constructors that take only a cause or message.
     */
    protected int errorCode = -1;

    public LASException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LASException(Throwable cause) {
        super(cause);
    }

    public LASException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getCode() {
        return errorCode;
    }
}
