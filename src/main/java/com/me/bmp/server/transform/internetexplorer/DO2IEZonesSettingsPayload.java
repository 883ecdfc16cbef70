package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;

public class DO2IEZonesSettingsPayload {
    public DO2IEZonesSettingsPayload() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
