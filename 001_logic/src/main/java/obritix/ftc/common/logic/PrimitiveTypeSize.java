package obritix.ftc.common.logic;

/**
 * Sizes in bytes of the values a request holds.
 */
public enum PrimitiveTypeSize {

	BYTE(1), LONG(8);

	private final int size;

	private PrimitiveTypeSize(int size) {

		this.size = size;
	}

	public int getSize() {

		return size;
	}

}
