package com.me.bmp.server.transform.webisolation.smartscreen;

import com.adventnet.persistence.DataObject;

public class DefenderSmartScreenPayloadTransformer {
    public DefenderSmartScreenPayloadTransformer() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
