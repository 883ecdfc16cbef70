package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the ".NET Framework" category of one zone's security settings to IEDotNETFrameworkZone, one
 * row per user and zone. Zone, UserId and primaryKey are put in by ZoneDetailsBMPImpl; every other
 * key is a setting as named in that category, holding its value (0 enable, 1 prompt, 3 disable).
 * IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEDotNETFrameworkMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "IEDotNETFrameworkZone");
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        mapper.put("Loose XAML", "LOOSE_XAML");
        mapper.put("XAML browser applications", "XAML_BROWSER_APPLICATIONS");
        mapper.put("XPS documents", "XPS_DOCUMENTS");
        return mapper;
    }

}
