package com.me.mdm.api.error;

import org.json.JSONObject;

/**
 * Stand-in for APIError of the host's API framework: the JSON body of an API error code.
 */
public class APIError {

    private final String errorCode;

    public APIError(final String errorCode) {
        this.errorCode = errorCode;
    }

    /** {"error_code": ..., "error_description": ...}. */
    public JSONObject toJSONObject() {
        return new APIHTTPException(this.errorCode).toJSONObject();
    }
}
