package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps a plugin entry to PluginDetails, one row per full FileVersion. binary_id is the Binaries
 * id allocated just before (type 10), version_group_id the PluginVersionGroups row and customer_id
 * the customer, all put in by BMPInvDataPopulator.addOrUpdatePluginDetails. DETECTED_TIME is set by
 * the caller.
 */
public class PluginDetailsMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "PluginDetails");
        mapper.put("binary_id", "PLUGIN_ID");
        mapper.put("version_group_id", "PLUGIN_VERSION_GROUP_ID");
        mapper.put("FileVersion", "MINOR_PLUGIN_VERSION");
        mapper.put("customer_id", "CUSTOMER_ID");
        return mapper;
    }

}
