/*
 * Holds the bus line entries read from a list-lines response.
 */
package com.seldabex.madridenbus.model;

import java.util.List;

public class ListLinesResponse {
    private List<LineInfo> resultValues;

    public List<LineInfo> getResultValues() {
        return resultValues;
    }
}
