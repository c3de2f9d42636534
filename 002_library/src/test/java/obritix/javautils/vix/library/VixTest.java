/*
 * Drives the visual spaces and filters with synthetic mouse and key events. It checks what reaches
 * a recording VO, the transform that VO paints with, and the viewports the world messages read and
 * set. Most tests use a 200 by 200 pixel world space over a 100 by 100 world, so one world unit is
 * two pixels. The zoom tests show the panel in a real window, which needs a display.
 */
package obritix.javautils.vix.library;

import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import obritix.javautils.vix.Filter;
import obritix.javautils.vix.TypeMessage;
import obritix.javautils.vix.TypeVO;
import obritix.javautils.vix.library.filters.WorldFilter;
import obritix.javautils.vix.library.filters.ZoomWorldFilter;
import obritix.javautils.vix.library.messages.WorldFilterOnOffMessage;
import obritix.javautils.vix.library.messages.WorldGetViewportMessage;
import obritix.javautils.vix.library.visualspaces.JPanelVS;
import obritix.javautils.vix.library.visualspaces.JPanelWorldVS;

public class VixTest {

	private static final Rectangle2D AREA = new Rectangle2D.Double(0, 0, 100, 100);
	/**
	 * The modifiers of a left-button drag with shift held, the gesture that starts a zoom band.
	 */
	private static final int SHIFT_LEFT = SHIFT_DOWN_MASK | BUTTON1_DOWN_MASK;

	private JFrame frame;

	/** Records each call it gets; a shown window repaints at any time, so painting apart. */
	static class RecordingVO implements TypeVO {
		final List<String> calls = new ArrayList<>();
		/**
		 * Volatile because a shown window paints on the event dispatch thread while the test
		 * thread reads this field.
		 */
		volatile AffineTransform painted;

		public void callbackRepaint(Graphics2D g) {
			painted = g.getTransform();
		}

		public void callbackButton(Point2D pt, MouseEvent ev) {
			calls.add("button " + pt.getX() + "," + pt.getY());
		}

		public void callbackMove(Point2D pt, MouseEvent ev) {
			calls.add("move " + pt.getX() + "," + pt.getY());
		}

		public void callbackDrag(Point2D pt, MouseEvent ev) {
			calls.add("drag " + pt.getX() + "," + pt.getY());
		}

		public void callbackMouseWheel(MouseWheelEvent ev) {
			calls.add("wheel");
		}

		public void callbackKey(KeyEvent ev) {
			calls.add("key");
		}

		public boolean msgHandlerVO(TypeMessage msg) {
			calls.add("message");
			return true;
		}
	}

	private static MouseEvent mouse(Component c, int id, int x, int y, int button, int modifiers) {
		// Time 0, one click and no popup trigger; moves and drags pass button 0.
		return new MouseEvent(c, id, 0, modifiers, x, y, 1, false, button);
	}

	private static JPanelWorldVS worldSpace(RecordingVO vo) {
		JPanelWorldVS panel = new JPanelWorldVS(AREA);
		// The resize builds the matrix as a scale of 200/100 = 2 on both axes.
		panel.setSize(200, 200);
		// A null old VO installs vo on a panel that has none.
		panel.changeVO(null, vo);
		return panel;
	}

	/** Shows the panel in a window, as a zoom draws its band on the panel's graphics. */
	private JPanelWorldVS shownWorldSpace(RecordingVO vo) {
		JPanelWorldVS panel = worldSpace(vo);
		// pack gives the panel its preferred size, so the mapping stays at 200 by 200.
		panel.setPreferredSize(new Dimension(200, 200));
		frame = new JFrame();
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		return panel;
	}

	/** Attaches a zoom to a shown panel and starts a band from pixel (100, 60) to (20, 40). */
	private static ZoomWorldFilter zoomWithBand(JPanelWorldVS panel) {
		ZoomWorldFilter zoom = new ZoomWorldFilter(BUTTON1, BUTTON3);
		zoom.attach(panel);
		// In world units the band runs from (50, 30) to (10, 20).
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 100, 60, BUTTON1, SHIFT_LEFT));
		panel.dispatchEvent(mouse(panel, MOUSE_DRAGGED, 20, 40, 0, SHIFT_LEFT));
		return zoom;
	}

	@After
	public void closeWindow() {
		if (frame != null) {
			frame.dispose();
		}
	}

	@Test
	public void panelHostsItsVO() {
		JPanelVS panel = new JPanelVS();
		// The matrix is changed in place through the returned reference, so pixel (20, 40) maps to
		// world (10, 10).
		panel.getTransformMatrix().setToScale(2, 4);
		RecordingVO vo = new RecordingVO();
		assertTrue(panel.changeVO(null, vo));
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 20, 40, BUTTON1, 0));
		panel.dispatchEvent(mouse(panel, MOUSE_MOVED, 20, 40, 0, 0));
		panel.dispatchEvent(mouse(panel, MOUSE_DRAGGED, 20, 40, 0, BUTTON1_DOWN_MASK));
		panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 20, 40,
				0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		// A key event dispatched by hand goes to the focus owner, so the panel's listener is called.
		panel.getKeyListeners()[0].keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_A, 'a'));
		panel.setSize(10, 10);
		// A fresh image graphics starts at identity, so the scale(2, 4) that the VO sees comes
		// from the panel.
		panel.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics());
		assertEquals(List.of("button 10.0,10.0", "move 10.0,10.0", "drag 10.0,10.0", "wheel", "key"),
				vo.calls);
		assertEquals(AffineTransform.getScaleInstance(2, 4), vo.painted);

		RecordingVO other = new RecordingVO();
		// A stale old VO is refused and the current one is kept; naming the true old VO lets the
		// swap go through.
		assertFalse(panel.changeVO(new RecordingVO(), other));
		assertSame(vo, panel.getVO());
		assertTrue(panel.changeVO(vo, other));
		assertSame(other, panel.getVO());
	}

	@Test
	public void attachedFilterPassesCallbacksDownAndMessagesBothWays() {
		RecordingVO vo = new RecordingVO();
		JPanelWorldVS panel = worldSpace(vo);
		Filter filter = new Filter();
		filter.attach(panel);
		// attach makes the filter the panel's VO and keeps vo below it.
		assertSame(filter, panel.getVO());
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 20, 40, BUTTON1, 0));
		assertTrue(panel.getVO().msgHandlerVO(new WorldGetViewportMessage()));
		// Pixel (20, 40) at scale 2 is world (10, 20); both the click and the message went through
		// the filter down to vo.
		assertEquals(List.of("button 10.0,20.0", "message"), vo.calls);
		WorldGetViewportMessage up = new WorldGetViewportMessage();
		// Going up, the filter hands the query to the panel, which answers with the whole area as
		// the viewport.
		assertTrue(filter.msgHandlerVS(up));
		assertEquals(AREA, up.getViewport());
	}

	@Test
	public void worldFilterReadsAndSetsTheViewportOfTheWorldSpace() {
		JPanelWorldVS panel = worldSpace(new RecordingVO());
		WorldFilter filter = new WorldFilter();
		filter.attach(panel);
		panel.setSize(200, 100);
		// setSize(200, 100) gives a scale of 200/100 = 2 across and 100/100 = 1 down.
		assertEquals(AffineTransform.getScaleInstance(2, 1), panel.getTransformMatrix());
		assertEquals(AREA, filter.getWorldArea());
		assertEquals(AREA, filter.getViewport());
		assertEquals(new Point2D.Double(200, 100), filter.getViewportResolution());

		Rectangle2D viewport = new Rectangle2D.Double(10, 20, 50, 25);
		filter.setViewport(viewport);
		assertEquals(viewport, filter.getViewport());
		assertEquals(AREA, filter.getWorldArea());
		// The scale is 200/50 = 4 and 100/25 = 4; translate(-10, -20) after the scale becomes -40
		// and -80 in pixels.
		assertEquals(new AffineTransform(4, 0, 0, 4, -40, -80), panel.getTransformMatrix());
	}

	@Test
	public void worldFilterReadsThrowOnAPlainPanel() {
		WorldFilter filter = new WorldFilter();
		filter.attach(new JPanelVS());
		// A plain JPanelVS answers no world message, so each read throws.
		assertThrows(RuntimeException.class, filter::getWorldArea);
		assertThrows(RuntimeException.class, filter::getViewport);
		assertThrows(RuntimeException.class, filter::getViewportResolution);
	}

	@Test
	public void onOffMessageSwitchesOnlyTheFilterOfTheNamedClass() {
		JPanelWorldVS panel = worldSpace(new RecordingVO());
		WorldFilter world = new WorldFilter();
		world.attach(panel);
		ZoomWorldFilter zoom = new ZoomWorldFilter(BUTTON1, BUTTON3);
		zoom.attach(panel);
		// zoom was attached last, so it is the top VO; the message reaches world through it, and
		// only the named filter changes.
		panel.getVO().msgHandlerVO(new WorldFilterOnOffMessage(WorldFilter.class, false));
		assertFalse(world.isActive());
		assertTrue(zoom.isActive());
		panel.getVO().msgHandlerVO(new WorldFilterOnOffMessage(ZoomWorldFilter.class, false));
		assertFalse(zoom.isActive());
		panel.getVO().msgHandlerVO(new WorldFilterOnOffMessage(WorldFilter.class, true));
		assertTrue(world.isActive());
		// Turning world back on leaves zoom off.
		assertFalse(zoom.isActive());
	}

	@Test
	public void zoomSetsTheViewportToTheBand() {
		JPanelWorldVS panel = shownWorldSpace(new RecordingVO());
		ZoomWorldFilter zoom = zoomWithBand(panel);
		panel.dispatchEvent(mouse(panel, MOUSE_RELEASED, 20, 40, BUTTON1, SHIFT_DOWN_MASK));
		// From (50, 30) and (10, 20) in world units, the band spans x 10 to 50 and y 20 to 30,
		// which gives (10, 20, 40, 10).
		assertEquals(new Rectangle2D.Double(10, 20, 40, 10), zoom.getViewport());
	}

	@Test
	public void zoomCancelsAndPassesEventsThroughWhenOffOrWithoutShift() {
		RecordingVO vo = new RecordingVO();
		JPanelWorldVS panel = shownWorldSpace(vo);
		ZoomWorldFilter zoom = zoomWithBand(panel);
		// The cancel button drops the band, so the release that follows sets no viewport.
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 20, 40, BUTTON3, SHIFT_DOWN_MASK));
		panel.dispatchEvent(mouse(panel, MOUSE_RELEASED, 20, 40, BUTTON1, SHIFT_DOWN_MASK));
		assertEquals(AREA, zoom.getViewport());
		// None of the band's events reached vo.
		assertEquals(List.of(), vo.calls);

		// Without shift, the press and drag pass to vo as (10, 20) and (20, 20).
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 20, 40, BUTTON1, 0));
		panel.dispatchEvent(mouse(panel, MOUSE_DRAGGED, 40, 40, 0, BUTTON1_DOWN_MASK));
		zoom.setActive(false);
		// Once the zoom is inactive, a shift-left press also passes through and starts no band.
		panel.dispatchEvent(mouse(panel, MOUSE_PRESSED, 20, 40, BUTTON1, SHIFT_LEFT));
		assertEquals(List.of("button 10.0,20.0", "drag 20.0,20.0", "button 10.0,20.0"), vo.calls);
		assertEquals(AREA, zoom.getViewport());
	}

	@Test
	public void zoomRefusesEqualButtons() {
		// The zoom button and the cancel button must differ.
		assertThrows(RuntimeException.class, () -> new ZoomWorldFilter(BUTTON1, BUTTON1));
	}

}
