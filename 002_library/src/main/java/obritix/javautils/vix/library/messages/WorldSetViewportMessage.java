/*
 * Immutable request carrying the rectangle a filter wants as the new viewport;
 * WorldFilter.setViewport sends it.
 */
package obritix.javautils.vix.library.messages;

import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.Message;

public class WorldSetViewportMessage extends Message {

	private final Rectangle2D viewport;
	
	public final Rectangle2D getViewport() {
		return this.viewport;	
	}
	
	public WorldSetViewportMessage(Rectangle2D viewport) {
		super();
		this.viewport = viewport;
	}

}
