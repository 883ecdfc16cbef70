package com.me.bmp.server.inv.util;

import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns one agent JSON object into a row through a JsonTableMapper.
 */
public class JsonDataPopulator {

    /**
     * Fills a row of the mapper's table: each mapped key present in json sets its column, and a
     * JSON null sets the column to null. Keys json lacks leave their columns untouched. When json
     * holds a Row under "row" (ExtensionMessageProcessor puts the stored row there), that row is
     * filled and returned instead of a new one, so it can be updated in its DataObject.
     */
    public static Row populate(JsonTableMapper jm, JSONObject json) {
        final HashMap mapper = jm.getMapper();
        final Object storedRow = json.opt("row");
        final Row row = (storedRow instanceof Row) ? (Row) storedRow : new Row((String) mapper.get("Table"));
        final Iterator iter = mapper.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            final String key = (String) entry.getKey();
            if (!key.equals("Table") && json.has(key)) {
                row.set((String) entry.getValue(), json.isNull(key) ? null : json.opt(key));
            }
        }
        return row;
    }
}
