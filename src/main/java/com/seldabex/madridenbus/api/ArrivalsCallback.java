package com.seldabex.madridenbus.api;

import android.util.Log;

import com.seldabex.madridenbus.events.ArrivesAtStopLoadedEvent;
import com.seldabex.madridenbus.events.ErrorLoadingArrivesAtStopEvent;
import com.seldabex.madridenbus.events.OttoBusProvider;
import com.seldabex.madridenbus.model.Arrivals;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns the Retrofit result for one stop into a bus event. Every event carries the stop id so
 * subscribers can match it to their stop.
 */
public class ArrivalsCallback implements Callback<Arrivals> {

	private String mStopId;

	/**
	 * Constructor of the callback, gets the stopId to indicate the stop when actions finish
	 * @param stopId
	 */
	public ArrivalsCallback(String stopId) {
		mStopId = stopId;
	}

	/**
	 * Called when the http request finishes successfully, post the event with the response when succeeds
	 */
	@Override
	public void success(Arrivals arrivals, Response response) {
		OttoBusProvider.getInstance().post(new ArrivesAtStopLoadedEvent(mStopId, arrivals));
	}

	/**
	 * Called when the http request fails, post an error event for this stop
	 */
	@Override
	public void failure(RetrofitError error) {
		// Logs the failing URL and body for debugging. The posted error event carries only the
		// stop id, not the cause.
		Log.d("test", "Error: " + error + "\n url: " + error.getUrl() + "\n body: " + EmtApiClient.bodyOf(error));
		OttoBusProvider.getInstance().post(new ErrorLoadingArrivesAtStopEvent(mStopId));
	}	

}
