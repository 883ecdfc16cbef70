package com.me.mdm.api.error;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * Stand-in for APIHTTPException of the host's API framework: ends an API request with an error,
 * given by an error code (whose HTTP status and message APIErrorUtil holds, the message filled
 * with the arguments), or by an HTTP status and a message.
 */
public class APIHTTPException extends RuntimeException {

    private final String errorCode;
    private final int status;
    private final Object[] arguments;

    public APIHTTPException(final String errorCode) {
        this(errorCode, new Object[0]);
    }

    public APIHTTPException(final String errorCode, final Object[] arguments) {
        super(errorCode);
        this.errorCode = errorCode;
        this.status = APIErrorUtil.getInstance().getHttpStatus(errorCode);
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public APIHTTPException(final int status, final String message) {
        this(status, message, new Object[0]);
    }

    public APIHTTPException(final int status, final String message, final Object[] arguments) {
        super(message);
        this.errorCode = null;
        this.status = status;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    /** The error code, or null for an error given by its HTTP status. */
    public String getErrorCode() {
        return this.errorCode;
    }

    public int getHttpStatus() {
        return this.status;
    }

    /** The message, filled with the arguments. */
    public String getErrorMessage() {
        final String pattern = this.errorCode != null ? APIErrorUtil.getInstance().getMessage(this.errorCode) : super.getMessage();
        return pattern == null ? null : MessageFormat.format(pattern.replace("'", "''"), this.arguments);
    }

    /** {"error_code": ..., "error_description": ...}. */
    public JSONObject toJSONObject() {
        final JSONObject json = new JSONObject();
        json.put("error_code", this.errorCode != null ? this.errorCode : String.valueOf(this.status));
        json.put("error_description", this.getErrorMessage());
        return json;
    }
}
