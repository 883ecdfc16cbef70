package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;

public class DO2ChromeURLAccessPayload {
    public DO2ChromeURLAccessPayload() {
    }

    public com.me.bmp.server.payload.CommonPayload createPayload(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
