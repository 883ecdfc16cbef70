package com.adventnet.persistence;

/**
 * Stand-in for DataAccessException of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class DataAccessException extends Exception {
    public DataAccessException(Exception arg0) {
        super(String.valueOf(arg0));
    }

    public int getErrorCode() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getErrorString() {
        throw new UnsupportedOperationException("not written yet");
    }
}
