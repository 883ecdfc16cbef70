package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;

public class DO2FirefoxURLAccessTransformer {
    public DO2FirefoxURLAccessTransformer() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
