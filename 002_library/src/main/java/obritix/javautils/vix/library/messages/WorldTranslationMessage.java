/*
 * Immutable message carrying a TypeVO and an x and y displacement, dx and dy, fixed at
 * construction and readable only through the getters.
 */
package obritix.javautils.vix.library.messages;

import obritix.javautils.vix.Message;
import obritix.javautils.vix.TypeVO;

public class WorldTranslationMessage extends Message {

	private final double dx;
	private final double dy;
	private final TypeVO vo;

	public final TypeVO getVO() {
		return this.vo;
	}

	public final double getDeltaX() {
		return this.dx;
	}

	public final double getDeltaY() {
		return this.dy;
	}

	public WorldTranslationMessage(TypeVO vo, double dx, double dy) {
		super();
		this.vo = vo;
		this.dx = dx;
		this.dy = dy;
	}

}
