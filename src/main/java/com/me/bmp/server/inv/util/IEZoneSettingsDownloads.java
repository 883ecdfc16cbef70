package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the "Downloads" category of one zone's security settings to IEDownloadsZone, one row per
 * user and zone. Zone, UserId and primaryKey are put in by ZoneDetailsBMPImpl; every other key is
 * a setting as named in that category, holding its value (0 enable, 1 prompt, 3 disable).
 * IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEZoneSettingsDownloads implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "IEDownloadsZone");
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        mapper.put("Automatic prompting for file downloads", "AUTO_PROMPT_FILE_DOWNLOADS");
        mapper.put("File download", "FILE_DOWNLOAD");
        mapper.put("Font download", "FONT_DOWNLOAD");
        return mapper;
    }

}
