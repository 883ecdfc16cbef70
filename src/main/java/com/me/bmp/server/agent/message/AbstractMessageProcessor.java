package com.me.bmp.server.agent.message;

import org.json.JSONObject;

public class AbstractMessageProcessor {
    public void updateMessageData(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
