/*
 * Maps per-resource web domain visit keys to ResourceToWebDomains columns; "Table" names the
 * table.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class WebDomainToResourceMapper implements JsonTableMapper {
    /**
     * One map per instance, returned by every call; the repeated puts leave its content unchanged.
     */
    HashMap mapper = new HashMap();

    public HashMap getMapper() {
        mapper.put("Table", "ResourceToWebDomains");
        mapper.put("zone", "ZONE");
        mapper.put("No_of_Visits", "NO_OF_VISITS");
        mapper.put("Last_Visit", "LAST_VISIT");
        return mapper;
    }

}
