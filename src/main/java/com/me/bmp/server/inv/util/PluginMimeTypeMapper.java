/*
 * Maps the MimeType key to the MIME_TYPE column of PluginToMimeType.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class PluginMimeTypeMapper implements JsonTableMapper {
    /**
     * The same map instance is returned on every call; refilling only rewrites identical entries.
     */
    HashMap mapper = new HashMap();

    public HashMap getMapper() {
        mapper.put("Table", "PluginToMimeType");
        mapper.put("MimeType", "MIME_TYPE");
        return mapper;
    }

}
