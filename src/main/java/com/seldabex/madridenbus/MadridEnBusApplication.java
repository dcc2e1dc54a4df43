/*
 * Lazily creates and caches one Google Analytics tracker for the whole app, using the tracking id
 * from AnalyticsCredentials.
 */
package com.seldabex.madridenbus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MadridEnBusApplication extends Application {

    Tracker tracker = null;

    /**
     * Synchronized so that callers racing on the first call share a single tracker.
     */
    public synchronized Tracker getTracker() {
        if(tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(AnalyticsCredentials.TRACKING_ID);
        }
        return tracker;
    }

}
