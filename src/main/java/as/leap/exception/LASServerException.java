/*
 * Exception for server-side failures that adds an HTTP status code to the LAS error code and
 * message. Constructors that take only a message or a cause set error code 100. Those without a
 * status leave it at 0 unless setHttpStatusCode is called later.
 */
package as.leap.exception;

public class LASServerException extends LASException {

    protected int httpStatusCode;

    public LASServerException(Throwable e, int statusCode) {
        super(e);
        // Set after super because the cause-only base constructor takes no code.
        this.errorCode = 100;
        this.httpStatusCode = statusCode;
    }

    public LASServerException(Throwable e) {
        super(e);
        this.errorCode = 100;
    }


    public LASServerException(String errorMessage, int statusCode) {
        super(100, errorMessage);
        this.httpStatusCode = statusCode;
    }

    public LASServerException(String errorMessage) {
        super(100, errorMessage);

    }

    public LASServerException(int errorCode, String errorMessage, int statusCode) {
        super(errorCode, errorMessage);
        this.httpStatusCode = statusCode;
    }

    public LASServerException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public LASServerException() {
        this("connection failed");
    }

    public void setHttpStatusCode(int statusCode) {
        this.httpStatusCode = statusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
