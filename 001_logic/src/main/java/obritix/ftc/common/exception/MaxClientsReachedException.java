package obritix.ftc.common.exception;

/**
 * The server already serves as many clients as it may.
 */
public class MaxClientsReachedException extends Exception {

	public MaxClientsReachedException(String message) {

		super(message);
	}

}
