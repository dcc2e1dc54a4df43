/*
 * Retrofit description of the EMT web service calls used by the app: stop arrivals, nearby stops
 * and the line list. Each call sends client id and pass key as form fields and is asynchronous, so
 * its result or error reaches the given Callback.
 */
package com.seldabex.madridenbus.api;

import com.seldabex.madridenbus.model.Arrivals;
import com.seldabex.madridenbus.model.GetStopsFromStopResponse;
import com.seldabex.madridenbus.model.ListLinesResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface Emt {

	@FormUrlEncoded
	@POST("/geo/GetArriveStop.php")
	public void getArriveStop(@Field("idClient") String idClient, @Field("passKey") String passKey, @Field("idStop") String idStop, Callback<Arrivals> callback);

	/**
	 * The start stop is sent as an int here, while getArriveStop sends its stop id as a String.
	 */
	@FormUrlEncoded
	@POST("/geo/GetStopsFromStop.php")
	public void getStopsFromStop(@Field("idClient") String idClient, @Field("passKey") String passKey, @Field("idStop") int idStartStop, @Field("Radius") int radius, Callback<GetStopsFromStopResponse> callback);

	@FormUrlEncoded
	@POST("/bus/GetListLines.php")
	public void getListLines(@Field("idClient") String idClient, @Field("passKey") String passKey, @Field("SelectDate") String selectDate, Callback<ListLinesResponse> callback);
	
}
