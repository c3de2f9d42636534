/*
 * Query answered in place: the handler stores the current viewport with setViewport, and it stays
 * null otherwise.
 */
package obritix.javautils.vix.library.messages;

import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.Message;

public class WorldGetViewportMessage extends Message {

	private Rectangle2D viewport = null;
	
	public final void setViewport(Rectangle2D viewport) {
		this.viewport = viewport;		
	}
	
	public final Rectangle2D getViewport() {
		return this.viewport;	
	}

}
