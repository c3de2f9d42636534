import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obritix.javautils.vix.TypeMessage;
import obritix.javautils.vix.TypeVO;
import obritix.javautils.vix.library.filters.ZoomWorldFilter;
import obritix.javautils.vix.library.visualspaces.JPanelWorldVS;

/**
 * A world of a few shapes with a zoom filter: shift-drag with the left button zooms to the band,
 * the right button cancels a band. Usage:
 * java -cp 002_library/target/classes examples/ZoomExample.java
 */
public class ZoomExample {

	/** Draws the world's shapes and ignores every event. */
	static class ShapesVO implements TypeVO {
		public void callbackRepaint(Graphics2D g) {
			g.setColor(Color.blue);
			g.fill(new Rectangle2D.Double(10, 10, 30, 20));
			g.setColor(Color.green.darker());
			g.fill(new Ellipse2D.Double(50, 40, 40, 40));
			g.setColor(Color.black);
			g.draw(new Rectangle2D.Double(0, 0, 100, 100));
		}

		public void callbackButton(Point2D pt, MouseEvent ev) {
		}

		public void callbackMove(Point2D pt, MouseEvent ev) {
		}

		public void callbackDrag(Point2D pt, MouseEvent ev) {
		}

		public void callbackMouseWheel(MouseWheelEvent ev) {
		}

		public void callbackKey(KeyEvent ev) {
		}

		public boolean msgHandlerVO(TypeMessage msg) {
			return false;
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JPanelWorldVS panel = new JPanelWorldVS(new Rectangle2D.Double(0, 0, 100, 100));
			panel.changeVO(null, new ShapesVO());
			new ZoomWorldFilter(MouseEvent.BUTTON1, MouseEvent.BUTTON3).attach(panel);
			JFrame frame = new JFrame("Zoom");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(panel);
			frame.setSize(400, 400);
			frame.setVisible(true);
		});
	}

}
