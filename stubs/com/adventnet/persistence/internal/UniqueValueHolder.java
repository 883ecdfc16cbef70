package com.adventnet.persistence.internal;

/**
 * Stand-in for UniqueValueHolder of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class UniqueValueHolder {
    public Object getValue() {
        throw new UnsupportedOperationException("not written yet");
    }
}
