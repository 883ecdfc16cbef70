package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Gives the PluginsToWebDomains row for a domain entry. The domain entry carries no column of this
 * table: BMPInvDataPopulator.addOrUpdateDomainDetail sets WEB_DOMAIN_ID and MIME_TYPE (one ActiveX
 * GUID of ActivexGuid) on the row itself, and PLUG_TO_WEBDOMAIN_ID is generated.
 */
public class WebDomainToPluginMimeMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "PluginsToWebDomains");
        return mapper;
    }

}
