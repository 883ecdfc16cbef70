/*
 * Marks the agent version cell "uptodate" or "outofdate" by comparing it with the agent version
 * stored in DCServerInfo. That value is queried through RelationalAPI for each rendered cell.
 * Other columns keep the parent's rendering, and the data set and connection are closed after each
 * query.
 */
package com.me.bmp.webclient.transformers.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentStatusTransformer extends RolecheckerTransformer {

	private Logger logger = Logger.getLogger("BMPConfigurationLogger");
		
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception
    {
		super.renderCell(tableContext);
		HashMap columnProperties=tableContext.getRenderedAttributes();
	    ViewContext viewCtx = tableContext.getViewContext();
	    String viewname = viewCtx.getUniqueId();
		Object data=tableContext.getPropertyValue();
		String columnalais=tableContext.getPropertyName();	
		HttpServletRequest request=tableContext.getRequest();
		String statusStr="";
		boolean isExport=false;		
		JSONObject json=new JSONObject();
		if(columnalais.equals("ManagedComputer.AGENT_VERSION")){
			JSONArray neededData = new JSONArray();
			Connection conn=null;
			DataSet ds=null;
			try{
				SelectQuery query =new SelectQueryImpl(Table.getTable("DCServerInfo"));
				Column agentstatus = new Column("DCServerInfo","AGENT_VERSION");
				query.addSelectColumn(agentstatus);
				RelationalAPI relapi = RelationalAPI.getInstance();
			    conn = relapi.getConnection();		  
				ds = relapi.executeQuery(query, conn);
				// Only the first DCServerInfo row is compared; if there is none, VALUE stays as
				// the parent rendered it.
				if(ds.next()){
					// The stored value's equals decides the result. A null cell gives "outofdate",
					// and "11.2.0" compared against a stored "11.2.1" also gives "outofdate".
					if(ds.getValue("AGENT_VERSION").equals(data)){
						columnProperties.put("VALUE","uptodate");
					}else{
						columnProperties.put("VALUE","outofdate");
					}
				}
				// The payload is an empty JSON object, added whether or not a row was found.
				columnProperties.put("PAYLOAD",json);
				
			}
			catch (Exception e) {
				// Any failure, including a null stored version, is rethrown as a SyMException with
				// status 500, and the finally block still closes the resources.
				throw new SyMException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage(), null);
			} finally {
				closeConnection(conn, ds);
				}
		}
    }

	/**
	 * Close failures are logged as warnings and not thrown, so they never replace the cell's
	 * result or exception.
	 */
	private void closeConnection(Connection conn,DataSet ds) {
		try {
			if (ds != null) {
				ds.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occoured in closeConnection....", ex);
		}
	}


}
