package obritix.ftc.common.exception;

/**
 * The key or the file's permissions refuse the request.
 */
public class PermissionException extends Exception {

	public PermissionException(String message) {

		super(message);
	}

}
