package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps the "ActiveX controls and plug-ins" category of one zone's security settings to
 * IEActiveXZone, one row per user and zone. Zone, UserId and primaryKey are put in by
 * ZoneDetailsBMPImpl; every other key is a setting as named in that category, holding its value (0
 * enable, 1 prompt, 3 disable). IEZoneReverseMapper reads these entries back for ZoneFacade.
 */
public class IEZoneSettingsActiveXMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "IEActiveXZone");
        mapper.put("Zone", "ZONE_ID");
        mapper.put("UserId", "COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        mapper.put("Allow previously unused ActiveX controls to run without prompt", "ALLOW_UNUSED_ACTIVEX_WITHOUT_PROMPT");
        mapper.put("Allow Scriptlets", "ALLOW_SCRIPTLETS");
        mapper.put("Automatic prompting for ActiveX controls", "AUTO_PROMPT_ACTIVEX");
        mapper.put("Binary and script behaviors", "BINARY_SCRIPT_BEHAVIORS");
        mapper.put("Display video and animation on a webpage that does not use external media player", "DISPLAY_VIDEO_ANIMATION");
        mapper.put("Download signed ActiveX controls", "DOWNLOAD_SIGNED_ACTIVEX");
        mapper.put("Download unsigned ActiveX controls", "DOWNLOAD_UNSIGNED_ACTIVEX");
        mapper.put("Initialize and script ActiveX controls not marked as safe for scripting", "INIT_SCRIPT_ACTIVEX_NOT_SAFE");
        mapper.put("Run ActiveX controls and plug-ins", "RUN_ACTIVEX_PLUGINS");
        mapper.put("Script ActiveX controls marked safe for scripting", "SCRIPT_ACTIVEX_MARKED_SAFE");
        return mapper;
    }

}
