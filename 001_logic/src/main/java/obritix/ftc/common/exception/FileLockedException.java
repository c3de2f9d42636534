package obritix.ftc.common.exception;

/**
 * The file is held for writing by another client.
 */
public class FileLockedException extends Exception {

	public FileLockedException(String message) {

		super(message);
	}

}
