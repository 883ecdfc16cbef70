/*
 * Maps the Domain key to the WEB_DOMAIN_NAME column of WebDomains.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class WebDomainMapper implements JsonTableMapper {
    /**
     * The field map is shared across calls, and each call rewrites the same two entries.
     */
    HashMap mapper = new HashMap();

    public HashMap getMapper() {
        mapper.put("Table", "WebDomains");
        mapper.put("Domain", "WEB_DOMAIN_NAME");
        return mapper;
    }

}
