/*
 * Rubber-band zoom. Holding Shift and pressing the configured button records a start point, drags
 * move the opposite corner and repaint, and a Shift release turns the band into the new viewport
 * through setViewport. The cancel button aborts a band in progress. The button, drag and repaint
 * callbacks share initPoint, currPoint and isZooming, and every other event, or any event while
 * inactive, goes to the parent filter.
 */
package obritix.javautils.vix.library.filters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.utils.VixGraphicsUtilities;

public class ZoomWorldFilter extends WorldFilter {

	/**
	 * The band drawing and the final viewport reuse this one normalized rectangle.
	 */
	private final Rectangle2D.Double internalRect = new Rectangle2D.Double();
	private boolean isZooming = false;
	private Color rubberColor = Color.red;
	private Point2D initPoint = null;
	private Point2D currPoint = null;
	private final int mouseButton;
	private final int cancelButton;


	/**
	 * Clears the band state before the viewport change, so the repaint no longer draws the band.
	 */
	private void adjustViewport(Rectangle2D rect) {
		this.isZooming = false;
		this.initPoint = null;
		this.currPoint = null;
		this.setViewport(rect);
		repaint();
	}

	/**
	 * Normalizes the two corners to a top-left origin with a non-negative size. For example, a
	 * start of (10,40) and a current point of (30,5) give x=10, y=5, w=20, h=35.
	 */
	private void setInternalRectangle() {
		double xc = this.currPoint.getX();
		double yc = this.currPoint.getY();

		double xi = this.initPoint.getX();
		double yi = this.initPoint.getY();

		double w = Math.abs(xc - xi);
		double h = Math.abs(yc - yi);

		double x = Math.min(xc, xi);
		double y = Math.min(yc, yi);

		this.internalRect.setRect(x, y, w, h);
	}

	private boolean isMousePressed(MouseEvent ev) {
		return (ev.getID() == MouseEvent.MOUSE_PRESSED);
	}

	private boolean isMouseReleased(MouseEvent ev) {
		return (ev.getID() == MouseEvent.MOUSE_RELEASED);
	}

	private void drawRubberBand(Graphics2D g) {
		if ((this.initPoint == null) || (this.currPoint == null)) {
			return;
		}
		VixGraphicsUtilities.setBasicStroke(g);
		g.setColor(this.rubberColor);
		this.setInternalRectangle();
		g.draw(this.internalRect);
	}

	@Override
	public final void callbackButton(Point2D pt, MouseEvent ev) {
		if (!this.isActive()) {
			super.callbackButton(pt, ev);
			return;
		}
		int button = ev.getButton();
		if ((button == this.mouseButton) && (ev.isShiftDown())) {
			if (!this.isZooming && this.isMousePressed(ev)) {
				this.isZooming = true;
				this.initPoint = pt;
				this.currPoint = pt;
				// Both corners are the same point here, so the first band drawn has zero size.
				drawRubberBand(this.getGraphics2D());
			} else if (this.isZooming && this.isMouseReleased(ev)
					&& ev.isShiftDown()) {
				if ((this.initPoint == null) || (this.currPoint == null)) {
					return;
				}
				this.setInternalRectangle();
				this.adjustViewport(internalRect);
				this.initPoint = null;
				this.currPoint = null;
			}
		} else if (ev.getButton() == this.cancelButton && this.isZooming) {
			this.isZooming = false;
			this.initPoint = null;
			this.currPoint = null;
			repaint();
		} else {
			super.callbackButton(pt, ev);
		}
	}

	@Override
	public final void callbackDrag(Point2D pt, MouseEvent ev) {
		if (!this.isActive()) {
			super.callbackDrag(pt, ev);
			return;
		}
		if (this.isZooming) {
			this.currPoint = pt;
			repaint();
		} else{
			super.callbackDrag(pt, ev);
		}
	}

	@Override
	public final void callbackRepaint(Graphics2D g) {
		this.drawRubberBand(g);
		super.callbackRepaint(g);
	}

	public ZoomWorldFilter(int mouseButton, int cancelButton) {
		if (mouseButton == cancelButton) {
			throw new RuntimeException("Invalid arguments: Button's value given to constructor are the same.");
		}
		this.mouseButton = mouseButton;
		this.cancelButton = cancelButton;
	}

}
