package com.seldabex.madridenbus;

/**
 * Declare your Google Analytics credentials in this static class
 */
public class AnalyticsCredentials {

	/**
	 * Passed to newTracker by MadridEnBusApplication.getTracker; set this to the real tracking id.
	 */
	public static final String TRACKING_ID = "UA-XXXXXXXX-X";
    
}
