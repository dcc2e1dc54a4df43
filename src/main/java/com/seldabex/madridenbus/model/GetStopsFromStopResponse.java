/*
 * Carries a response's stop list as untyped Objects, getter only.
 */
package com.seldabex.madridenbus.model;

import java.util.List;

public class GetStopsFromStopResponse {
    private List<Object> stops;

    public List<Object> getStops() {
        return stops;
    }
}
