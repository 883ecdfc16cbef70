package com.me.bmp.server.transform.webisolation.applicationgaurd;

import com.adventnet.persistence.DataObject;

public class DefenderAppGaurdPayloadTransformer {
    public DefenderAppGaurdPayloadTransformer() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
