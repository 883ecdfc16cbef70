package com.adventnet.persistence;

/**
 * Stand-in for WritableDataObject of the host's persistence: a DataObject made by the caller.
 */
public class WritableDataObject extends DataObject {
}
