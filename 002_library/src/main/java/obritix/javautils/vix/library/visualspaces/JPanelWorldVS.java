package obritix.javautils.vix.library.visualspaces;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.TypeMessage;
import obritix.javautils.vix.library.messages.WorldGetAreaMessage;
import obritix.javautils.vix.library.messages.WorldGetViewportMessage;
import obritix.javautils.vix.library.messages.WorldGetViewportResolutionMessage;
import obritix.javautils.vix.library.messages.WorldSetViewportMessage;

/**
 * Visual space over a world area. matriz maps the viewport, at first the whole world area, onto
 * the whole panel, and the world messages read and set that viewport.
 */
public class JPanelWorldVS extends JPanelVS {

	private final Rectangle2D worldArea;
	private final Rectangle2D viewport = new Rectangle2D.Double();

	public JPanelWorldVS(Rectangle2D worldArea) {
		this.worldArea = worldArea.getBounds2D();
		setViewport(worldArea);
	}

	private void setViewport(Rectangle2D rect) {
		viewport.setRect(rect);
		updateMatrix();
	}

	private void updateMatrix() {
		matriz.setToScale(getWidth() / viewport.getWidth(), getHeight() / viewport.getHeight());
		matriz.translate(-viewport.getX(), -viewport.getY());
	}

	/**
	 * Every resize, from a layout or from setSize, passes here.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		updateMatrix();
	}

	@Override
	public boolean msgHandlerVS(TypeMessage msg) {
		if (msg instanceof WorldGetAreaMessage) {
			((WorldGetAreaMessage) msg).setWorldArea(worldArea.getBounds2D());
		} else if (msg instanceof WorldGetViewportMessage) {
			((WorldGetViewportMessage) msg).setViewport(viewport.getBounds2D());
		} else if (msg instanceof WorldGetViewportResolutionMessage) {
			((WorldGetViewportResolutionMessage) msg).setResolution(new Point2D.Double(getWidth(),
					getHeight()));
		} else if (msg instanceof WorldSetViewportMessage) {
			setViewport(((WorldSetViewportMessage) msg).getViewport());
			repaint();
		} else {
			return super.msgHandlerVS(msg);
		}
		return true;
	}

}
