package com.adventnet.ds.query;

/**
 * Stand-in for Range of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class Range {
    public Range(int arg0, int arg1) {
    }
}
