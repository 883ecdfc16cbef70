package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the "User Authentication" category of one zone's security settings to
 * IEUserAuthenticationZone, one row per user and zone. Zone, UserId and primaryKey are put in by
 * ZoneDetailsBMPImpl; every other key is a setting as named in that category, holding its value (0
 * enable, 1 prompt, 3 disable). IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEZoneSettingsUserAuthMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "IEUserAuthenticationZone");
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        mapper.put("Logon", "LOGON");
        return mapper;
    }

}
