/*
 * Declares a single conversion from a persistence DataObject to a CommonPayload.
 */
package com.me.bmp.server.transform;

import com.adventnet.persistence.DataObject;
import com.me.bmp.server.payload.CommonPayload;

public interface DO2CommonPayload {
    public CommonPayload createPayload( DataObject dO);
}
