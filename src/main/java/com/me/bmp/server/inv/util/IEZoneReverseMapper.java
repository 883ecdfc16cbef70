package com.me.bmp.server.inv.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The IE zone mappers read backwards: setting column → setting name, for ZoneFacade to label the
 * columns of the IE*Zone tables. The table name and the user, zone and key columns are left out,
 * so only setting columns are shown.
 */
public class IEZoneReverseMapper {

    private final JsonTableMapper[] zoneMappers = { new IEZoneSettingsActiveXMapper(), new IEDotNETFrameworkMapper(),
            new IEZoneSettingsDownloads(), new IEZoneSettingsMiscellaneousMapper(), new IEZoneSettingsScriptingMapper(),
            new IEZoneSettingsUserAuthMapper() };

    public IEZoneReverseMapper() {
    }

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        for (int i = 0; i < zoneMappers.length; i++) {
            final Iterator iter = zoneMappers[i].getMapper().entrySet().iterator();
            while (iter.hasNext()) {
                final Map.Entry entry = (Map.Entry) iter.next();
                final String key = (String) entry.getKey();
                if (!key.equals("Table") && !key.equals("Zone") && !key.equals("UserId") && !key.equals("primaryKey")) {
                    mapper.put(entry.getValue(), key);
                }
            }
        }
        return mapper;
    }
}
