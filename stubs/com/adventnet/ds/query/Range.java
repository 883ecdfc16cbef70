package com.adventnet.ds.query;

/**
 * Stand-in for Range of the host's query API: which rows of a result to return. The start index
 * counts from 1; 0 is taken as 1.
 */
public class Range {

    private final int startIndex;
    private final int numOfObjects;

    public Range(final int startIndex, final int numOfObjects) {
        this.startIndex = startIndex;
        this.numOfObjects = numOfObjects;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public int getNumOfObjects() {
        return this.numOfObjects;
    }
}
