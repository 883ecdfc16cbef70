/*
 * Shows how many installed-browser records are linked to each browser row in a table view. When
 * the cell being rendered is the Browsers.BROWSER_ID column, it runs a grouped count query against
 * the database for that one browser ID. It then writes the count into the cell's rendered VALUE.
 * The query result and the connection are opened inside renderCell and released through
 * closeConnection in a finally block, so each cell render opens and closes its own connection.
 */
package com.me.bmp.transformer.installedbrowsers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstalledBrowsersCountTransformer extends RolecheckerTransformer{
    
    private Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        // The base rendering runs first, and the VALUE written below then replaces whatever the
        // base put in the same attribute map.
        super.renderCell(tableContext);
        HashMap columnProperties = tableContext.getRenderedAttributes();
        tableContext.getViewContext();
        
        //Get column alias
        String columnalais = tableContext.getPropertyName();
        tableContext.getRequest();

        // Only this column is rewritten here, and every other column keeps the base class output.
        if (columnalais.equals("Browsers.BROWSER_ID")) {
            Connection conn = null;
            DataSet ds = null;
            try {
                Object browser_id = tableContext.getPropertyValue();
                SelectQuery query = new SelectQueryImpl(Table.getTable("Browsers"));
                // The three joins form a chain from Browsers through BrowsersGroup and
                // InstalledBrowsers to ResourceToBrowserRel, each linked on the key column shared
                // by the two tables.
                Join browser_version_details = new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, 2);
                Join browser_details = new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, 2);
                Join application_details = new Join("InstalledBrowsers", "ResourceToBrowserRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2);
                // Restricts the query to the browser ID of the row being rendered, so the count
                // covers this browser only.
                query.setCriteria(new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, 0));
                query.addJoin(browser_version_details);
                query.addJoin(browser_details);
                query.addJoin(application_details);
                Column browserName = new Column("Browsers", "BROWSER_NAME");
                // Grouping by name with a count over BROWSER_ID gives one row per browser name.
                // For example, three joined ResourceToBrowserRel rows for this browser give
                // browserCount 3.
                query.addGroupByColumn(browserName);
                Column browsercount = new Column("Browsers", "BROWSER_ID").count();
                browsercount.setColumnAlias("browserCount");
                query.addSelectColumn(browsercount);
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                // When the query returns no row, the cell shows 0 instead of keeping the base
                // rendering.
                if (ds.next()) {
                    columnProperties.put("VALUE", ds.getValue("browserCount"));
                } else {
                    columnProperties.put("VALUE", 0);
                }
            } catch (Exception e) {
                // Any failure is rethrown as a SyMException with code 500, carrying only the
                // message of the original exception.
                throw new SyMException(500, e.getMessage(), null);
            } finally {
                // Runs on success and on failure, so the query result and the connection are
                // released either way.
                closeConnection(conn, ds);
            }
        }
    }
    
    /**
     * Closes the query result before its connection, and logs a close failure instead of throwing
     * it so it cannot replace the outcome of the render.
     */
    private void closeConnection(Connection conn, DataSet ds) {
        try {
            if(ds!=null) {
                ds.close();
            }
            if(conn!=null) {
                conn.close();
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING,"Exception occoured in closeConnection....",ex);
        }
     }
}
