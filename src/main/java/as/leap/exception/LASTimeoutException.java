/*
 * Server exception fixed to error code 124 and HTTP status 408 for timeouts.
 */
package as.leap.exception;

public class LASTimeoutException extends LASServerException {


    public LASTimeoutException() {
        super(124, "timeout error occurs", 408);
    }

}
