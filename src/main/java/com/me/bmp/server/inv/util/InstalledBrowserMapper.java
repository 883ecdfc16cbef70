package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps a browser entry of the scan to InstalledBrowsers. browser_version_id, customerId and
 * bspBrowserVersion are put into the entry by BMPInvDataPopulator.addOrUpdateBrowserDetails before
 * it is populated; APPLICATION_ID is set by the caller.
 */
public class InstalledBrowserMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InstalledBrowsers");
        mapper.put("ApplicationName", "APPLICATION_NAME");
        mapper.put("ProductVersion", "APPLICATION_VERSION");
        mapper.put("bspBrowserVersion", "BSP_APPLICATION_VERSION");
        mapper.put("browser_version_id", "BROWSER_GROUP_ID");
        mapper.put("customerId", "CUSTOMER_ID");
        return mapper;
    }

}
