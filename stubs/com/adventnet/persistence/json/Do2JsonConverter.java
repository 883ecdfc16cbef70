package com.adventnet.persistence.json;

import com.adventnet.persistence.DataObject;
import org.json.JSONObject;

/**
 * Stand-in for Do2JsonConverter of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class Do2JsonConverter {
    public static JSONObject getJsonObject(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void transform(DataObject arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
