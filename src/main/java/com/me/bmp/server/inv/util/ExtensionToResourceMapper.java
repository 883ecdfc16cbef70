package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps an extension entry to ResourceToExtensions. extension_id (the ExtensionDetails row) and
 * resource_id are put in by BMPInvDataPopulator.addOrUpdateExtensionDetailsInRes; RES_TO_EXTN_ID is
 * generated and read back from the queued row.
 */
public class ExtensionToResourceMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "ResourceToExtensions");
        mapper.put("extension_id", "EXTENSION_ID");
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        return mapper;
    }

}
