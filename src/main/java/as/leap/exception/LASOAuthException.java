/*
 * Server exception for OAuth failures that wraps a cause and gets error code 100.
 */
package as.leap.exception;

public class LASOAuthException extends LASServerException {


    public LASOAuthException(Throwable e) {
        super(e);
    }
}
