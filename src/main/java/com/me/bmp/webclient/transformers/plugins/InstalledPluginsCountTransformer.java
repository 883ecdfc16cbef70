/*
 * For the plugin version group id column, runs one database query per cell to count plugin
 * installations from that group that pass the managed criteria, and exposes the count as the cell
 * VALUE and inside a JSON PAYLOAD under plugin_count. Other columns get only the parent
 * renderCell. The query's connection and data set are released by closeConnection in a finally
 * block.
 */
package com.me.bmp.webclient.transformers.plugins;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstalledPluginsCountTransformer extends RolecheckerTransformer
{

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
    	super.renderCell(tableContext);
        HashMap columnProperties = tableContext.getRenderedAttributes();
        String columnalais = tableContext.getPropertyName();
        
        // Exact, case-sensitive match on the column name; every other column skips the query.
        if(columnalais.equals("PluginVersionGroups.PLUGIN_VERSION_GROUP_ID"))
        {
        JSONArray jsonarr = new JSONArray();
    	Connection conn = null;
		DataSet ds = null;
        try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("PluginVersionGroups")); 
			// All four joins are inner joins, so only rows where a plugin detail, a resource
			// relation, a managed computer and a ManagedResourceBsp row all exist are counted.
			Join plugins_for_major_versions = new Join("PluginVersionGroups","PluginDetails", new String[]{"PLUGIN_VERSION_GROUP_ID"},new String[]{"PLUGIN_VERSION_GROUP_ID"},Join.INNER_JOIN);
			Join plugins_in_res = new Join("PluginDetails","ResourceToPluginRel",new String[]{"PLUGIN_ID"},new String[]{"INSTALLED_PLUGIN_ID"},Join.INNER_JOIN);
			Join managedcomputer_cri = new Join("ResourceToPluginRel","ManagedComputer",new String[]{"MANAGED_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
			Join managedresource_cri = new Join("ManagedComputer","ManagedResourceBsp",new String[]{"RESOURCE_ID"},new String[]{"MANAGED_RESOURCE_ID"},Join.INNER_JOIN);
			query.addJoin(plugins_for_major_versions);
			query.addJoin(plugins_in_res);
			query.addJoin(managedcomputer_cri);
			query.addJoin(managedresource_cri);
			Criteria cr1 =  new Criteria(new Column("PluginDetails", "PLUGIN_VERSION_GROUP_ID"), tableContext.getPropertyValue(),0);
			Criteria cr2 = BMPCriteria.getManagedCriteria();
			cr1 = cr1.and(cr2);
			query.setCriteria(cr1);
			// Counts ResourceToPluginRel rows, not distinct resources: a computer with two plugins
			// from the same group adds two to the count.
			Column pluginID = new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID").count();
			pluginID.setColumnAlias("plugin_count");
			query.addSelectColumn(pluginID);
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			// If no row comes back, VALUE keeps whatever it held before, and the payload below
			// reads that value.
			if (ds.next()) {
				columnProperties.put("VALUE",ds.getValue("plugin_count"));
			}
			
			JSONObject response = new JSONObject();
			response.put("plugin_count", columnProperties.get("VALUE"));			
			columnProperties.put("PAYLOAD", response);
        
        }
        catch (Exception e) {
			// Any failure in building or running the query is rethrown as SyMException with code
			// 500 and the original message.
			throw new SyMException(500, e.getMessage(), null);
		}finally{
			closeConnection(conn, ds);
		}
       
        }
    }

    /**
     * Closes the data set before its connection; a close failure is logged as a warning and not
     * rethrown, so it cannot replace an exception already leaving renderCell.
     */
    private void closeConnection(Connection conn, DataSet ds) {
		try{
			if(ds != null){
				ds.close();
			}
			if(conn != null){
				conn.close();
			}	
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Exception occoured in closeConnection....",ex);
		}
	}

}
