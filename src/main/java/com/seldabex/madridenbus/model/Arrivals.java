/*
 * Holds the list of arrivals read from one arrivals response.
 */
package com.seldabex.madridenbus.model;

import java.util.List;

public class Arrivals {
    private List<Arrival> arrives;

    public List<Arrival> getArrives() {
        return arrives;
    }
}
