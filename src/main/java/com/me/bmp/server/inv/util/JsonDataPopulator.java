package com.me.bmp.server.inv.util;

import com.adventnet.persistence.Row;
import org.json.JSONObject;

public class JsonDataPopulator {
    public static Row populate(JsonTableMapper arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
