/*
 * Resolves a binary record to an identifier held in a table that depends on the binary's type.
 * getBinaryDetails reads binary_id from the given JSON, looks up BINARY_TYPE in Binaries, and
 * writes it back under "type". It then calls getUniqueIdForBinaryId, which reads that "type" key,
 * so the type must be stored first. The query joins Binaries to the table for that type and
 * selects either its ID column or the plugin group CLS_ID under the alias "id". Query errors are
 * logged, and an empty string is returned.
 */
package com.me.bmp.server.binaries;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryHandler {
    
    Logger logger = Logger.getLogger("BMPInventoryLogger");

    public void getBinaryDetails(JSONObject json) throws JSONException,Exception
    {
        Long binaryId = (Long) json.getLong("binary_id");
        // This must run before getUniqueIdForBinaryId is called below, since that method reads the
        // "type" key this value is stored under.
        int binaryType = (int) DBUtil.getValueFromDB("Binaries", "BINARY_ID", binaryId, "BINARY_TYPE");
        json.put("type", binaryType);
        json.put("id", getUniqueIdForBinaryId(json));
    }
    
    public String getUniqueIdForBinaryId(JSONObject json) throws JSONException {
        SelectQuery sq = (SelectQuery) (new SelectQueryImpl(Table.getTable("Binaries")));
        String id = "";
        // getInt throws JSONException when "type" is absent, so callers must set it first, as
        // getBinaryDetails does.
        int binaryType = json.getInt("type");
        switch (binaryType) {
        // Extension Group
        case 7:
            sq.addJoin(new Join("Binaries", "ExtensionGroups", new String[] { "BINARY_ID" }, new String[] { "EXTENSION_GROUP_ID" }, 2));
            sq.addSelectColumn(new Column("ExtensionGroups", "ID", "id"));
            break;

        // Extension Details
        case 8:
            sq.addJoin(new Join("Binaries", "ExtensionDetails", new String[] { "BINARY_ID" }, new String[] { "EXTENSION_ID" }, 2));
            sq.addSelectColumn(new Column("ExtensionDetails", "ID", "id"));
            break;

        // Plugin Group
        case 100:
            sq.addJoin(new Join("Binaries", "PluginGroups", new String[] { "BINARY_ID" }, new String[] { "PLUGIN_GROUP_ID" }, 2));
            sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
            break;

        // Plugin Details
        case 10:
            // A plugin detail reaches its group through PluginVersionGroups, so it yields the same
            // CLS_ID as the plugin group itself.
            sq.addJoin(new Join("Binaries", "PluginDetails", new String[] { "BINARY_ID" }, new String[] { "PLUGIN_ID" }, 2));
            sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[] { "PLUGIN_VERSION_GROUP_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID" }, 2));
            sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[] { "PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID" }, 2));
            sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
            break;

        // Plugin Version Group
        case 101:
            sq.addJoin(new Join("Binaries", "PluginVersionGroups", new String[] { "BINARY_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID" }, 2));
            sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[] { "PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID" }, 2));
            sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
            break;

        // Other types add no join and no column aliased id.
        default:
            break;

        }

        // The filter uses the raw binary_id value from the JSON, not the Long read in
        // getBinaryDetails.
        sq.setCriteria(new Criteria(new Column("Binaries", "BINARY_ID"), json.get("binary_id"), 0));

        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);

            // Only the first row is read; with no match, id keeps its empty-string default.
            if (ds.next()) {
                id = ds.getAsString("id");
            }

        } catch (Exception ex) {
            // Failures are logged and not rethrown, so the caller gets an empty string.
            logger.log(Level.SEVERE, null, ex);
        } finally {
            // Closing the result set and connection in finally releases them whether or not the
            // query succeeded.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
        return id;
    }
    
    
}
