package obritix.javautils.vix.utils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * Drawing helpers for graphics that carry a world transform.
 */
public final class VixGraphicsUtilities {

	private VixGraphicsUtilities() {
	}

	/**
	 * Sets a plain stroke one screen pixel wide, whatever the scale of g's transform.
	 */
	public static void setBasicStroke(Graphics2D g) {
		double scale = Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
		g.setStroke(new BasicStroke((float) (1 / scale)));
	}

}
