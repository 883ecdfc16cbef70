package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the "Scripting" category of one zone's security settings to IEScriptingZone, one row per
 * user and zone. Zone, UserId and primaryKey are put in by ZoneDetailsBMPImpl; every other key is
 * a setting as named in that category, holding its value (0 enable, 1 prompt, 3 disable).
 * IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEZoneSettingsScriptingMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "IEScriptingZone");
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        mapper.put("Active scripting", "ACTIVE_SCRIPTING");
        mapper.put("Allow Programmatic clipboard access", "PROGRAMMATIC_CLIPBOARD_ACCESS");
        mapper.put("Allow status bar updates via script", "STATUS_BAR_UPDATES_VIA_SCRIPT");
        mapper.put("Allow websites to prompt for information using scripted windows", "PROMPT_INFO_SCRIPTED_WINDOWS");
        mapper.put("Enable XSS filter", "ENABLE_XSS_FILTER");
        mapper.put("Scripting of Java applets", "SCRIPTING_JAVA_APPLETS");
        return mapper;
    }

}
