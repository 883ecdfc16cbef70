/*
 * Maps plugin group JSON keys to PluginGroups columns; "Table" names the table.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class PluginClsGroupMapper implements JsonTableMapper {
    /**
     * Kept as a field, so getMapper refills and returns the same instance every time.
     */
    HashMap mapper = new HashMap();

    public HashMap getMapper() {
        mapper.put("Table", "PluginGroups");
        mapper.put("Type", "PLUGIN_TYPE");
        mapper.put("GUID", "CLS_ID");
        mapper.put("binary_id", "PLUGIN_GROUP_ID");
        return mapper;
    }

}
