package com.me.mdm.api.paging;

import com.me.mdm.api.error.APIHTTPException;

import org.json.JSONObject;

/**
 * Stand-in for PagingUtil of the host's API framework: the page a list request asks for, from its
 * "limit" (rows per page; without it, all rows) and "offset" (rows to skip; default 0) filters. A
 * value that is not a whole number of at least 0 (limit: at least 1) is a COM0002 error.
 */
public class PagingUtil {

    private final int offset;
    private final int limit;
    private final boolean limited;

    public PagingUtil(final JSONObject filters) {
        this.offset = number(filters, "offset", 0, 0);
        this.limited = filters.has("limit");
        this.limit = number(filters, "limit", Integer.MAX_VALUE, 1);
    }

    /** The first row of the page, counted from 1 (as Range takes it). */
    public int getStartIndex() {
        return this.offset + 1;
    }

    /** The rows per page; Integer.MAX_VALUE when the request sets no limit. */
    public int getLimit() {
        return this.limit;
    }

    /** {"total": rows in all, "offset": rows skipped, "limit": rows per page (when set)}. */
    public JSONObject getPagingJSON(final int total) {
        final JSONObject paging = new JSONObject();
        paging.put("total", total);
        paging.put("offset", this.offset);
        if (this.limited) {
            paging.put("limit", this.limit);
        }
        return paging;
    }

    private static int number(final JSONObject filters, final String name, final int absent, final int least) {
        if (!filters.has(name)) {
            return absent;
        }
        try {
            final int value = Integer.parseInt(String.valueOf(filters.get(name)).trim());
            if (value >= least) {
                return value;
            }
        } catch (NumberFormatException ex) {
            // falls through to the error below
        }
        throw new APIHTTPException("COM0002", new Object[] {name});
    }
}
