package obritix.ftc.common.logic;

/**
 * The requests a client sends, each a leading byte.
 */
public enum Operation {

	OPEN_READ_ONLY(1), OPEN_READ_WRITE(2), CLOSE(3), SET_SIZE(4), GET_POSITION(5),
	SET_POSITION(6), GET_SIZE(7), READ(8), WRITE(9);

	private final byte code;

	private Operation(int code) {

		this.code = (byte) code;
	}

	public byte getCode() {

		return code;
	}

}
