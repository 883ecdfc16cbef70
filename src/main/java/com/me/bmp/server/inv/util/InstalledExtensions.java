/*
 * Maps installed-extension JSON keys to ExtensionDetails columns, with the reserved "Table" entry
 * naming the table.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class InstalledExtensions implements JsonTableMapper {

    /**
     * A fresh map on each call. Field names keep their JSON casing, such as ExtensionName to NAME
     * and customer_id to CUSTOMER_ID.
     */
    public HashMap getMapper() {

        HashMap mapper = new HashMap();

        mapper.put("Table", "ExtensionDetails");

        mapper.put("ExtensionName", "NAME");

        mapper.put("Version", "VERSION");

        mapper.put("Description", "DESCRIPTION");
        
        mapper.put("ShortName", "SHORT_NAME");

        mapper.put("UpdateUrl", "UPDATE_URL");

        mapper.put("HomepageUrl", "HOMEPAGE_URL");

        mapper.put("Id", "ID");

        mapper.put("customer_id", "CUSTOMER_ID");

        return mapper;

    }

}
