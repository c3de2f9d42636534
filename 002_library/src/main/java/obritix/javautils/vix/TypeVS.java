package obritix.javautils.vix;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A visual space: shows one visual object, mapping its world onto the screen.
 */
public interface TypeVS {

	AffineTransform getTransformMatrix();

	TypeVO getVO();

	/**
	 * Returns true when the message was treated.
	 */
	boolean msgHandlerVS(TypeMessage msg);

	/**
	 * Replaces oldvo by newvo when oldvo is the current VO or null; returns whether it did.
	 */
	boolean changeVO(TypeVO oldvo, TypeVO newvo);

	Graphics2D getGraphics2D();

	void repaint();

}
