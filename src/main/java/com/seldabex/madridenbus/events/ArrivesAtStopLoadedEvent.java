/*
 * Carries the arrivals downloaded for one stop, tagged with its stop id so bus subscribers can
 * tell which stop they belong to.
 */
package com.seldabex.madridenbus.events;

import com.seldabex.madridenbus.model.Arrivals;

public class ArrivesAtStopLoadedEvent {

	private String mStopId;
	private final Arrivals mArrivals;

	public ArrivesAtStopLoadedEvent(String stopId, Arrivals arrivals) {
		this.mStopId = stopId;
		this.mArrivals = arrivals;
	}

	public String getStopId() {
		return mStopId;
	}
	
	public Arrivals getArrivals() {
		return mArrivals;
	}

}
