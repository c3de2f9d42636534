package obritix.ftc.common.exception;

/**
 * The server or the connection failed.
 */
public class FailureException extends Exception {

	public FailureException(String message) {

		super(message);
	}

	public FailureException(Throwable cause) {

		super(cause);
	}

}
