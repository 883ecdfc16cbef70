package com.me.mdm.api.error;

import java.text.MessageFormat;

import org.json.JSONObject;

import com.me.mdm.http.HttpException;

/**
 * Stand-in for APIHTTPException of the host's API framework, a kind of HttpException: ends an API
 * request with an error, given by an error code (whose HTTP status and message APIErrorUtil holds,
 * the message filled with the arguments), or by an HTTP status and a message.
 */
public class APIHTTPException extends HttpException {

    private final String errorCode;
    private final Object[] arguments;

    public APIHTTPException(final String errorCode) {
        this(errorCode, new Object[0]);
    }

    public APIHTTPException(final String errorCode, final Object[] arguments) {
        super(APIErrorUtil.getInstance().getHttpStatus(errorCode), errorCode);
        this.errorCode = errorCode;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public APIHTTPException(final int status, final String message) {
        this(status, message, new Object[0]);
    }

    public APIHTTPException(final int status, final String message, final Object[] arguments) {
        super(status, message);
        this.errorCode = null;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    /** The error code, or null for an error given by its HTTP status. */
    public String getErrorCode() {
        return this.errorCode;
    }

    public int getHttpStatus() {
        return this.getStatus();
    }

    /** The message, filled with the arguments where it has any. */
    public String getErrorMessage() {
        final String pattern = this.errorCode != null ? APIErrorUtil.getInstance().getMessage(this.errorCode) : super.getMessage();
        return pattern == null || this.arguments.length == 0 ? pattern : MessageFormat.format(pattern.replace("'", "''"), this.arguments);
    }

    /** {"error_code": ..., "error_description": ...}. */
    public JSONObject toJSONObject() {
        final JSONObject json = new JSONObject();
        json.put("error_code", this.errorCode != null ? this.errorCode : String.valueOf(this.getStatus()));
        json.put("error_description", this.getErrorMessage());
        return json;
    }
}
