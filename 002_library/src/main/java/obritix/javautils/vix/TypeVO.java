package obritix.javautils.vix;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

/**
 * A visual object: what a visual space shows. Points are in the space's world coordinates.
 */
public interface TypeVO {

	void callbackRepaint(Graphics2D g);

	void callbackButton(Point2D pt, MouseEvent ev);

	void callbackMove(Point2D pt, MouseEvent ev);

	void callbackDrag(Point2D pt, MouseEvent ev);

	void callbackMouseWheel(MouseWheelEvent ev);

	void callbackKey(KeyEvent ev);

	/**
	 * Returns true when the message was treated.
	 */
	boolean msgHandlerVO(TypeMessage msg);

}
