/*
 * Constructing this object starts the arrivals request for a stop; the outcome comes back later as
 * a loaded or error event posted on the shared bus by ArrivalsCallback.
 */
package com.seldabex.madridenbus.events;

import android.content.Context;

import com.seldabex.madridenbus.api.ArrivalsCallback;
import com.seldabex.madridenbus.api.Emt;
import com.seldabex.madridenbus.api.EmtApiClient;
import com.seldabex.madridenbus.api.EmtApiCredentials;

public class GetArrivesAtStopEvent {

	public GetArrivesAtStopEvent(Context context, String stopId) {
		Emt restClient = EmtApiClient.getClient(context);
		restClient.getArriveStop(EmtApiCredentials.ID_CLIENT, EmtApiCredentials.PASS_KEY, stopId, new ArrivalsCallback(stopId));
	}

}
