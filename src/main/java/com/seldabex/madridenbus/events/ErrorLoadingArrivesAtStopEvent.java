/*
 * Tells bus subscribers that arrivals for the given stop could not be loaded.
 */
package com.seldabex.madridenbus.events;

public class ErrorLoadingArrivesAtStopEvent {

	private String mStopId;

	public ErrorLoadingArrivesAtStopEvent(String stopId) {
		this.mStopId = stopId;
	}

	public String getStopId() {
		return mStopId;
	}

}
