package com.me.mdm.api;

import java.util.HashMap;
import org.json.JSONObject;

/**
 * Stand-in for APIRequest of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIRequest {
    public HashMap getParameterList() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getRequestBody() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject toJSONObject() {
        throw new UnsupportedOperationException("not written yet");
    }

    public javax.servlet.http.HttpServletRequest httpServletRequest;

    public HashMap parameterList;

    public String pathInfo;

    public byte[] requestBody;
}
