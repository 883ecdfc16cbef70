package com.me.mdm.api.paging;

import org.json.JSONObject;

/**
 * Stand-in for PagingUtil of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class PagingUtil {
    public int getLimit() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getPagingJSON(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException("not written yet");
    }
}
