package obritix.javautils.vix;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Sits between a visual space and its VO: a VO to the space above and a space to the VO below.
 * By default it passes callbacks and VO messages down, and space messages and queries up.
 */
public class Filter implements TypeVO, TypeVS {

	private TypeVS vs = null;
	private TypeVO vo = null;

	/**
	 * Places this filter between vs and the VO that vs shows now.
	 */
	public void attach(TypeVS vs) {
		this.vs = vs;
		this.vo = vs.getVO();
		vs.changeVO(this.vo, this);
	}

	public final TypeVS getVS() {
		return vs;
	}

	@Override
	public TypeVO getVO() {
		return vo;
	}

	@Override
	public boolean changeVO(TypeVO oldvo, TypeVO newvo) {
		if (oldvo != null && !oldvo.equals(this.vo)) {
			return false;
		}
		this.vo = newvo;
		return true;
	}

	@Override
	public boolean msgHandlerVS(TypeMessage msg) {
		return vs.msgHandlerVS(msg);
	}

	@Override
	public boolean msgHandlerVO(TypeMessage msg) {
		return vo != null && vo.msgHandlerVO(msg);
	}

	@Override
	public AffineTransform getTransformMatrix() {
		return vs.getTransformMatrix();
	}

	@Override
	public Graphics2D getGraphics2D() {
		return vs.getGraphics2D();
	}

	@Override
	public void repaint() {
		vs.repaint();
	}

	@Override
	public void callbackRepaint(Graphics2D g) {
		if (vo != null) {
			vo.callbackRepaint(g);
		}
	}

	@Override
	public void callbackButton(Point2D pt, MouseEvent ev) {
		if (vo != null) {
			vo.callbackButton(pt, ev);
		}
	}

	@Override
	public void callbackMove(Point2D pt, MouseEvent ev) {
		if (vo != null) {
			vo.callbackMove(pt, ev);
		}
	}

	@Override
	public void callbackDrag(Point2D pt, MouseEvent ev) {
		if (vo != null) {
			vo.callbackDrag(pt, ev);
		}
	}

	@Override
	public void callbackMouseWheel(MouseWheelEvent ev) {
		if (vo != null) {
			vo.callbackMouseWheel(ev);
		}
	}

	@Override
	public void callbackKey(KeyEvent ev) {
		if (vo != null) {
			vo.callbackKey(ev);
		}
	}

}
