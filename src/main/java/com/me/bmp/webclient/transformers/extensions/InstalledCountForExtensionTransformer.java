/*
 * Shows for each extension row how many managed computers have that extension installed. The count
 * comes from one query per cell that joins ExtensionDetails to ResourceToExtensions and
 * ManagedComputer. It replaces the cell value and is repeated in the PAYLOAD under
 * extension_count. Query failures become a SyMException with status 500, and the data set and
 * connection are closed in the finally block.
 */
package com.me.bmp.webclient.transformers.extensions;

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
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class InstalledCountForExtensionTransformer extends RolecheckerTransformer
{
	private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
	
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception
    {
		super.renderCell(tableContext);
		HashMap columnProperties=tableContext.getRenderedAttributes();
		String columnalais=tableContext.getPropertyName();
		if(columnalais.equals("ExtensionDetails.EXTENSION_ID"))
		{
			Connection conn=null;
			DataSet ds=null;
			try
			{
				SelectQuery query =new SelectQueryImpl(Table.getTable("ExtensionDetails"));
				// ResourceToExtensions links an extension to resources by EXTENSION_ID, and its
				// MANAGED_RESOURCE_ID is then matched to ManagedComputer.RESOURCE_ID.
				Join extension_in_res = new Join("ExtensionDetails", "ResourceToExtensions",new String[] { "EXTENSION_ID" }, new String[] {"EXTENSION_ID"}, 2);
				Join managedresource_cri = new Join("ResourceToExtensions", "ManagedComputer",new String[] { "MANAGED_RESOURCE_ID" }, new String[] {"RESOURCE_ID"}, 2);
				query.addJoin(extension_in_res);
				query.addJoin(managedresource_cri);
				// The cell's own value, the extension id, is the filter. It is ANDed with the
				// MANAGED_STATUS value 61, so only computers having that status are counted.
				Criteria cr1 = new Criteria(new Column("ExtensionDetails","EXTENSION_ID"), tableContext.getPropertyValue(), 0);
				Criteria cr2 = new Criteria(new Column("ManagedComputer","MANAGED_STATUS"), 61, 0); 
				cr1=cr1.and(cr2);
				query.setCriteria(cr1);
			    // Counting MANAGED_RESOURCE_ID with no grouping yields a single row per query, for
			    // example 0 when no computer qualifies.
			    Column extensionID = new Column("ResourceToExtensions","MANAGED_RESOURCE_ID").count();
			    extensionID.setColumnAlias("extension_count");
			    query.addSelectColumn(extensionID);
			    RelationalAPI relapi = RelationalAPI.getInstance();
			    conn = relapi.getConnection();
			    ds = relapi.executeQuery(query, conn);
			    if(ds.next()){
			    	columnProperties.put("VALUE", ds.getValue("extension_count"));
			    }
			    JSONObject response=new JSONObject();
			    // The payload is built after VALUE is set, so it carries the same number the cell
			    // shows, or the parent's VALUE if no row came back.
			    response.put("extension_count", columnProperties.get("VALUE"));
			    columnProperties.put("PAYLOAD",response);
			}	
			catch (Exception e) 
			{
				throw new SyMException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage(), null);
			}
			finally 
			{
				closeConnection(conn, ds);
			}
		}
    }

	/**
	 * Each close has its own try, so a failure closing the data set is logged and the connection
	 * is still closed.
	 */
	private void closeConnection(Connection conn, DataSet ds) {
		if(ds != null) 
		{
			try {
				ds.close();
			} catch (SQLException ex) {
				logger.log(Level.WARNING, " *** Exception while closing the DS *** ", ex);
			}
		}
		if(conn != null) 
		{
			try {
				conn.close();
			} catch (SQLException ex) {
				logger.log(Level.WARNING, " *** Exception while closing the conn *** ", ex);
			}
		}
	}
	
}
