/*
 * Maps extension group JSON keys to ExtensionGroups columns, with the reserved "Table" entry
 * naming the table.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ExtensionMapper implements JsonTableMapper {
    /**
     * Returns a new map on each call, keyed by JSON field name.
     */
    public HashMap getMapper() {

        HashMap mapper = new HashMap();

        mapper.put("Table", "ExtensionGroups");

        mapper.put("Id", "ID");

        mapper.put("browser_type", "BROWSER_TYPE");

        mapper.put("Type", "EXTENSION_TYPE");

        return mapper;

    }

}
