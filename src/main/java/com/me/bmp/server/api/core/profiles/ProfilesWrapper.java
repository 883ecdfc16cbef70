package com.me.bmp.server.api.core.profiles;

import com.me.mdm.api.APIRequest;
import org.json.JSONObject;

public class ProfilesWrapper {
    public static JSONObject toJSONWithCollectionID(APIRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
