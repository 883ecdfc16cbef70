package com.me.bmp.server.license;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPLicenseFacade {
    public BMPLicenseFacade() {
    }

    public static com.me.bmp.server.license.LicenseImpl getBMPLicenseImpl() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getLicenseDetails() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object movedToLicensed(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject storeLicenseFile(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
