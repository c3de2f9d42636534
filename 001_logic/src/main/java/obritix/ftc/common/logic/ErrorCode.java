package obritix.ftc.common.logic;

/**
 * The status byte a server answers with.
 */
public enum ErrorCode {

	OK(0), FAILURE(1), INVALID_KEY(2), MAX_CLIENTS_REACHED(3), FILE_NOT_FOUND(4),
	NO_PERMISSION(5), FILE_LOCKED(6);

	private final byte code;

	private ErrorCode(int code) {

		this.code = (byte) code;
	}

	public byte getCode() {

		return code;
	}

	/**
	 * Returns the status of the given code, or null for an unknown one.
	 */
	public static ErrorCode valueOf(byte code) {

		for (ErrorCode errorCode : values())
			if (errorCode.code == code)
				return errorCode;
		return null;
	}

}
