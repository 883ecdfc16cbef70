package com.adventnet.persistence;

/**
 * Stand-in for WritableDataObject of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class WritableDataObject extends DataObject {
    public WritableDataObject() {
    }

    public void addRow(Row arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("not written yet");
    }
}
