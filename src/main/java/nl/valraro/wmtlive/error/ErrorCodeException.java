/*
 * Checked exception that holds an integer error code and carries no message or cause.
 */
package nl.valraro.wmtlive.error;

public class ErrorCodeException extends Exception {

    private final int errorCode;

    public ErrorCodeException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }
}
