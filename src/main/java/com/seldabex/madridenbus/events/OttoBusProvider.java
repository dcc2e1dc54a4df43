/*
 * Holds the single Otto Bus instance shared by all event posters and subscribers.
 */
package com.seldabex.madridenbus.events;

import com.squareup.otto.Bus;

public final class OttoBusProvider {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

	private OttoBusProvider() {
		
	}
	
}
