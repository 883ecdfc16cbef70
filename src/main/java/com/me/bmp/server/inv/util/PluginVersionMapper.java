package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps a plugin entry to PluginVersionGroups, one row per plugin group and major version.
 * binary_id is the Binaries id allocated just before (type 101), cls_group_id the plugin group and
 * major_version the FileVersion up to the first dot, all put in by
 * BMPInvDataPopulator.addOrUpdatePluginDetails.
 */
public class PluginVersionMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "PluginVersionGroups");
        mapper.put("binary_id", "PLUGIN_VERSION_GROUP_ID");
        mapper.put("cls_group_id", "PLUGIN_GROUP_ID");
        mapper.put("major_version", "MAJOR_PLUGIN_VERSION");
        mapper.put("ProductName", "PLUGIN_NAME");
        return mapper;
    }

}
