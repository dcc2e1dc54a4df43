/*
 * Holds a line's id and its two names in private fields, with getters and no setters.
 */
package com.seldabex.madridenbus.model;

public class LineInfo {
    private String line;
    private String nameA;
    private String nameB;

    public String getLine() {
        return line;
    }

    public String getNameA() {
        return nameA;
    }

    public String getNameB() {
        return nameB;
    }
}
