/*
 * Swing panel acting as the visual space for one TypeVO: painting, mouse, wheel and key events are
 * all forwarded to that object. Before forwarding, mouse positions are mapped from panel pixels
 * into world coordinates with the inverse of matriz. Painting applies matriz forward, so one
 * matrix drives both directions. Wheel and key events are passed through unchanged.
 */
package obritix.javautils.vix.library.visualspaces;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import obritix.javautils.vix.TypeMessage;
import obritix.javautils.vix.TypeVO;
import obritix.javautils.vix.TypeVS;

public class JPanelVS extends JPanel implements TypeVS {

	protected TypeVO vo = null;
	/**
	 * Maps world coordinates to panel pixels and starts as the identity.
	 */
	protected AffineTransform matriz = new AffineTransform();

	@Override
	public final AffineTransform getTransformMatrix() {
		return this.matriz;	
	}
	
	@Override
	public final TypeVO getVO() {
		return vo;
	}

	/**
	 * Reports every message as unhandled, so WorldFilter queries throw unless a subclass overrides
	 * this.
	 */
	public boolean msgHandlerVS(TypeMessage msg) {
		return false;
	}

	/**
	 * A null oldvo replaces the current object unconditionally. Otherwise oldvo must equal the
	 * current one; if it does not, nothing changes and false is returned.
	 */
	public boolean changeVO(TypeVO oldvo, TypeVO newvo) {		
		if (oldvo == null) {
			this.vo = newvo;
			return true;
		}
		if (!(oldvo.equals(this.vo))) {
			return false;
		}
		this.vo = newvo;
		return true;
	}

	public Graphics2D getGraphics2D() {
		Graphics2D g = (Graphics2D) getGraphics();
		g.transform(this.matriz);
		return g;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Works on a copy so the transform does not leak into the Graphics that Swing reuses for
		// other painting. The copy is disposed afterwards.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.transform(this.matriz);
		if (this.vo != null) {
			vo.callbackRepaint(g2);
		}
		g2.dispose();
	}

	@Override
	public boolean isFocusable() {
		// The key listener below only receives events while the panel can hold focus.
		return true;
	}

	public JPanelVS() {
		addMouseWheelListener(new java.awt.event.MouseWheelListener() {
			public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {

				if (JPanelVS.this.vo != null) {
					JPanelVS.this.vo.callbackMouseWheel(e);
				}
			}
		});

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent ev) {

			}

			// Pressed, released and clicked events all go to callbackButton, and the receiver
			// tells them apart by the event id.
			public void buttonAction(MouseEvent ev) {
				if (JPanelVS.this.vo != null) {
					Point2D pt = new Point2D.Float(ev.getX(), ev.getY());
					try {
						// A non-invertible matrix throws here. The exception is ignored and the
						// event is still forwarded.
						matriz.inverseTransform(pt, pt);
					} catch (Exception e) {
					}
					JPanelVS.this.vo.callbackButton(pt, ev);
				}
			}


			@Override
			public void mouseClicked(MouseEvent ev) {
				this.buttonAction(ev);
			}

			@Override
			public void mousePressed(MouseEvent ev) {
				this.buttonAction(ev);
			}

			@Override
			public void mouseReleased(MouseEvent ev) {
				this.buttonAction(ev);
			}
		});

		addMouseMotionListener(new java.awt.event.MouseMotionListener() {
			public void mouseMoved(MouseEvent ev) {
				if (vo != null) {
					Point2D pt = new Point2D.Float(ev.getX(), ev.getY());
					try {
						matriz.inverseTransform(pt, pt);
					} catch (Exception e) {
					}
					vo.callbackMove(pt, ev);
				}
			}

			public void mouseDragged(MouseEvent ev) {
				if (JPanelVS.this.vo != null) {
					Point2D pt = new Point2D.Float(ev.getX(), ev.getY());
					try {
						matriz.inverseTransform(pt, pt);
					} catch (Exception e) {
					}
					JPanelVS.this.vo.callbackDrag(pt, ev);
				}

			}

		});
		addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent ev) {
				if (vo != null) {
					vo.callbackKey(ev);
				}
			}

			public void keyReleased(KeyEvent ev) {
				if (vo != null) {
					vo.callbackKey(ev);
				}
			}

			public void keyTyped(KeyEvent ev) {
				if (vo != null) {
					vo.callbackKey(ev);
				}
			}
		});

	}

}
