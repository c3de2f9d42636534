/*
 * Command to enable or disable filters. WorldFilter applies status only when its own runtime class
 * equals filterClass exactly, so a subclass must be named directly.
 */
package obritix.javautils.vix.library.messages;

import obritix.javautils.vix.Message;
import obritix.javautils.vix.library.filters.WorldFilter;

public class WorldFilterOnOffMessage extends Message {

	final boolean status;
	final Class<? extends WorldFilter> filterClass;

	public final boolean getStatus() {
		return status;
	}

	public final Class<? extends WorldFilter> getFilterClass() {
		return filterClass;
	}

	public WorldFilterOnOffMessage(Class<? extends WorldFilter> filterClass,
			boolean status) {
		super();
		this.status = status;
		this.filterClass = filterClass;
	}

}
