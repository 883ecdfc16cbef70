package com.adventnet.persistence.json;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Do2JsonConverter of the host's persistence: a DataObject as JSON, one array of row
 * objects under each table name, names in lower case, INTEGER values as numbers and other values as
 * text; a null value is left out: {"profile": [{"profile_id": "5", "profile_type": 64000}]}.
 */
public class Do2JsonConverter {

    public static JSONObject getJsonObject(final DataObject dataObject) throws DataAccessException {
        final JSONObject json = new JSONObject();
        for (final String table : dataObject.getTableNames()) {
            final JSONArray rows = new JSONArray();
            for (final Iterator<Row> it = dataObject.getRows(table); it.hasNext();) {
                final Row row = it.next();
                final JSONObject values = new JSONObject();
                for (final Object column : row.getColumns()) {
                    final Object value = row.get((String) column);
                    if (value != null) {
                        values.put(((String) column).toLowerCase(Locale.ROOT), value instanceof Integer ? value : String.valueOf(value));
                    }
                }
                rows.put(values);
            }
            json.put(table.toLowerCase(Locale.ROOT), rows);
        }
        return json;
    }

    /** Writes the DataObject as JSON to the file. */
    public static void transform(final DataObject dataObject, final String fileName) throws DataAccessException, IOException {
        Files.write(new File(fileName).toPath(), getJsonObject(dataObject).toString().getBytes(StandardCharsets.UTF_8));
    }
}
