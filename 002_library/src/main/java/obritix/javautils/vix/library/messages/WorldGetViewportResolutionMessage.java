/*
 * Query answered in place: the handler stores the viewport resolution as a Point2D, which stays
 * null until set.
 */
package obritix.javautils.vix.library.messages;

import java.awt.geom.Point2D;

import obritix.javautils.vix.Message;

public class WorldGetViewportResolutionMessage extends Message {

	private Point2D resolution = null;
	
	public final void setResolution(Point2D resolution) {
		this.resolution = resolution;		
	}
	
	public final Point2D getResolution() {
		return this.resolution;	
	}

}
