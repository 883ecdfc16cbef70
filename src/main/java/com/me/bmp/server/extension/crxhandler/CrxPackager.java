package com.me.bmp.server.extension.crxhandler;

import org.json.JSONObject;

public class CrxPackager {
    public CrxPackager() {
    }

    public void createCrxFromZip(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
