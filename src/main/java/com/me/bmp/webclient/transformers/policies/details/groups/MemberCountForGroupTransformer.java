/*
 * Replaces the value of a group's resource-id cell with a count of the group's members that have a
 * ManagedResourceBsp row, found by one database query per cell. The query starts at
 * ManagedResourceBsp, joins CustomGroupMemberRel on the member id and then Resource on the group
 * id, and is filtered to the group in the cell. Unlike the sibling transformers, failures surface
 * as a SyMException with code 500, and the dataset and connection are closed in a finally block.
 */
package com.me.bmp.webclient.transformers.policies.details.groups;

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

import org.json.JSONArray;

public class MemberCountForGroupTransformer extends RolecheckerTransformer {

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
        super.renderCell(tableContext);	
        HashMap columnProperties = tableContext.getRenderedAttributes();	
        String columnalais=tableContext.getPropertyName();

        // Only this column triggers a query; any other column keeps what the parent render
        // produced.
        if(columnalais.equals("CustomGroup.RESOURCE_ID"))
        {

            JSONArray jsonArray=new JSONArray();	
            Connection conn=null;
            DataSet ds=null;	

            try 
            {	
                SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
                Join Resource = new Join("CustomGroupMemberRel", "Resource",
                    new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1);			
                query.addJoin(new Join("ManagedResourceBsp", "CustomGroupMemberRel",
                    new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, 2));
                // This join starts from CustomGroupMemberRel, which the preceding join brings into
                // the query.
                query.addJoin(Resource);	
                query.setCriteria(new Criteria(new Column("Resource","RESOURCE_ID"), tableContext.getPropertyValue(), 0));
                Column computerID =new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID").count();
                computerID.setColumnAlias("computer_count");
                query.addSelectColumn(computerID);			
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                // A count with no grouping returns one row; if none comes back, VALUE stays as the
                // parent render set it.
                if(ds.next())
                {
                    columnProperties.put("VALUE",ds.getValue("computer_count"));
                }

            }			
            catch(Exception e){
                throw new SyMException(500,e.getMessage(),null);				
            } finally {
                closeConnection(conn, ds);
            }
        }
    }

    /**
     * Closes the dataset before its connection and only logs a failure at WARNING level, so a
     * close error never replaces the result or an exception already being thrown.
     */
    private void closeConnection(Connection conn, DataSet ds)
    {
        try
        {
            if(ds!=null)
            {
                ds.close();
            }
            if(conn!=null)
            {
                conn.close();
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occoured in closeConnection....",ex);
        }
    }
}
