/*
 * Query answered in place: the visual space calls setWorldArea, and the area stays null until it
 * does.
 */
package obritix.javautils.vix.library.messages;

import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.Message;

public class WorldGetAreaMessage extends Message {

	private Rectangle2D area = null;
	
	public final void setWorldArea(Rectangle2D area) {
		this.area = area;		
	}
	
	public final Rectangle2D getWorldArea() {
		return this.area;	
	}

}
