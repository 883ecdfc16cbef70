package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;

public class DO2IESecurityPayload {
    public DO2IESecurityPayload() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
