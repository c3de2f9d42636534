/*
 * Filter with an on/off switch and helpers that ask the visual space about the world. Switching
 * happens through WorldFilterOnOffMessage, which both message handlers intercept before anything
 * reaches the parent Filter. Each getter sends a fresh query message to the visual space returned
 * by getVS() and reads the answer back from that same message object, so the visual space must
 * fill it in and return true.
 */
package obritix.javautils.vix.library.filters;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import obritix.javautils.vix.Filter;
import obritix.javautils.vix.TypeMessage;
import obritix.javautils.vix.TypeVS;
import obritix.javautils.vix.library.messages.WorldFilterOnOffMessage;
import obritix.javautils.vix.library.messages.WorldGetAreaMessage;
import obritix.javautils.vix.library.messages.WorldGetViewportMessage;
import obritix.javautils.vix.library.messages.WorldGetViewportResolutionMessage;
import obritix.javautils.vix.library.messages.WorldSetViewportMessage;

public class WorldFilter extends Filter {
	/**
	 * Starts on; ZoomWorldFilter checks this and passes every event straight to its parent while
	 * it is off.
	 */
	private boolean active = true;

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean act) {
		active = act;
	}

	private boolean internalHandler(TypeMessage msg) {
		if (msg instanceof WorldFilterOnOffMessage) {
			WorldFilterOnOffMessage wmsg = (WorldFilterOnOffMessage) msg;
			// Classes are compared by identity, so a message naming WorldFilter does not switch a
			// ZoomWorldFilter; only a filter whose runtime class matches exactly reacts.
			if (wmsg.getFilterClass() == this.getClass()) {
				this.setActive(wmsg.getStatus());
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean msgHandlerVO(TypeMessage msg) {
		if (internalHandler(msg)) {
			return true;
		}
		return super.msgHandlerVO(msg);
	}

	@Override
	public boolean msgHandlerVS(TypeMessage msg) {
		if (internalHandler(msg)) {
			return true;
		}
		return super.msgHandlerVS(msg);
	}

	public final Point2D getViewportResolution() {
		TypeVS vs = this.getVS();
		WorldGetViewportResolutionMessage msg = new WorldGetViewportResolutionMessage();
		boolean treated = vs.msgHandlerVS(msg);
		if (treated) {
			return msg.getResolution();
		} else {
			// A false return means no handler answered. A handler that returns true without
			// setting the resolution makes this method return null.
			throw new RuntimeException("could not get viewport resolution");
		}
	}

	public final Rectangle2D getViewport() {
		TypeVS vs = this.getVS();
		WorldGetViewportMessage msg = new WorldGetViewportMessage();
		boolean treated = vs.msgHandlerVS(msg);
		if (treated) {
			return msg.getViewport();
		} else {
			throw new RuntimeException("could not get viewport");
		}
	}

	public final Rectangle2D getWorldArea() {
		TypeVS vs = this.getVS();
		WorldGetAreaMessage msg = new WorldGetAreaMessage();
		boolean treated = vs.msgHandlerVS(msg);
		if (treated) {
			return msg.getWorldArea();
		} else {
			throw new RuntimeException("could not get world area");
		}
	}

	public final void setViewport(Rectangle2D rect) {
		this.msgHandlerVS(new WorldSetViewportMessage(rect));
	}
}
