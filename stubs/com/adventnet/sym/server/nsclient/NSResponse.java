package com.adventnet.sym.server.nsclient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for NSResponse of the host's server framework: the notification server's answer per
 * computer, 0 when the wake-up was taken for the computer's agent, 1 when it was not.
 */
public class NSResponse {

    private final Map<Long, Integer> statuses = new HashMap<Long, Integer>();

    void setResponseStatus(final Long resourceId, final int status) {
        this.statuses.put(resourceId, status);
    }

    /** 0 when the wake-up for the computer was taken, else 1. */
    public int getResponseStatus(Long resourceId) {
        final Integer status = this.statuses.get(resourceId);
        return status == null ? 1 : status;
    }
}
