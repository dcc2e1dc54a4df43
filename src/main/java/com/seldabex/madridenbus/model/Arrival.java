/*
 * Holds one predicted arrival (line, destination, seconds left) in private fields with getters
 * only, so values arrive by reflection, as Gson fills them in ArrivalsTest.
 */
package com.seldabex.madridenbus.model;

public class Arrival {
    private String lineId;
    private String destination;
    private int busTimeLeft;

    public String getLineId() {
        return lineId;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Seconds until the bus reaches the stop; 999999 means more than 20 minutes.
     */
    public int getBusTimeLeft() {
        return busTimeLeft;
    }
}
