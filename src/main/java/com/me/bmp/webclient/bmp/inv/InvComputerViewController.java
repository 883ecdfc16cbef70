/*
 * Extends the base Ember table query for the computer inventory view with per-machine browser,
 * plugin and extension counts and with filters read from the request. setCriteria lets the base
 * controller set its criteria first. It then left-joins three grouped derived tables, built by the
 * static helpers, on ManagedResourceBsp.MANAGED_RESOURCE_ID and selects their count columns. Next
 * it ANDs in the managed-resource criteria, an optional domain match and ID lists decoded from the
 * computerhealth, nonComplianceCategory and computerscore parameters. Finally it sorts by resource
 * ID when no sort column is set.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class InvComputerViewController extends BSPEmberTableController {
    
    //Adds browser, plugin and extension count columns through left-joined derived tables
    @Override
    public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
        // Runs first so the base criteria already exist; every later step ANDs onto whatever it
        // set.
        super.setCriteria(sQuery, viewCtx);

        DerivedTable browserTable = new DerivedTable("browsertable", getBrowserTableQuery());
        // A left join keeps machines that have no browser rows. Their browsercount comes back null
        // rather than zero, because the derived table has no row for them. The right-hand key is
        // the managed_resource_id alias that getBrowserTableQuery gives its ID column.
        Join browserTableJoin = new Join(Table.getTable("ManagedResourceBsp"), browserTable, new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"managed_resource_id"}, Join.LEFT_JOIN);
        sQuery.addJoin(browserTableJoin);

        DerivedTable pluginTable = new DerivedTable("plugintable", getpluginTableQuery());
        Join pluginTableJoin = new Join(Table.getTable("ManagedResourceBsp"), pluginTable, new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"managed_resource_id"}, Join.LEFT_JOIN);
        sQuery.addJoin(pluginTableJoin);
        
        DerivedTable extensionTable = new DerivedTable("extensiontable", getExtensionTableQuery());
        Join extensionTableJoin = new Join(Table.getTable("ManagedResourceBsp"), extensionTable, new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"managed_resource_id"}, Join.LEFT_JOIN);
        sQuery.addJoin(extensionTableJoin);
        

        // The third argument is the alias the view reads the value under, here
        // BrowserTable.BROWSERCOUNT for the derived column browsercount.
        sQuery.addSelectColumn(Column.getColumn("browsertable", "browsercount", "BrowserTable.BROWSERCOUNT"));
        sQuery.addSelectColumn(Column.getColumn("plugintable", "plugincount", "PluginTable.PLUGINCOUNT"));
        sQuery.addSelectColumn(Column.getColumn("extensiontable", "extensioncount", "ExtensionTable.EXTENSIONCOUNT"));
        
        Criteria managedCriteria = BMPCriteria.getManagedCriteria();
        // From here on getCriteria() is non-null, which the health and score branches rely on when
        // they call and() on it directly.
        sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(managedCriteria) : managedCriteria);
        
        HttpServletRequest request = viewCtx.getRequest();
        String computerScoredeviceIds = request.getParameter("computerscore");
        String nonComplianceCategory = request.getParameter("nonComplianceCategory");
        String domain = request.getParameter("Domain");
        // A missing value, an empty value or "all" in any letter case leaves the domain
        // unfiltered.
        if(domain != null && !domain.isEmpty() && !domain.equalsIgnoreCase("all")) {
        	Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
        	sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(domainCriteria) : domainCriteria);
        }
    	
    	String computerHealthdeviceIds = request.getParameter("computerhealth");
    	// The parameter must be present, not "all" and non-empty before any ID filter applies. Its
    	// value is a marker word run together with comma-separated resource IDs.
    	if(computerHealthdeviceIds!=null && !computerHealthdeviceIds.equalsIgnoreCase("all")){
	    	if(computerHealthdeviceIds!=null && !computerHealthdeviceIds.isEmpty()) {
	    		// With a "compliance" marker, for example "compliance12,15", removing the marker
	    		// gives "12,15", which splits into {"12","15"} for an IN list. In this case the
	    		// category and score parameters are never read.
	    		if(computerHealthdeviceIds.indexOf("compliance")!=-1){
		    	    	computerHealthdeviceIds=computerHealthdeviceIds.replace("compliance", "");
		    	    	if(!computerHealthdeviceIds.isEmpty()){
		    	    		Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),Arrays.asList(computerHealthdeviceIds.split(",")).toArray() , QueryConstants.IN);
		    	    		sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
		    	    	}else{
		    	    		// When only the marker was sent, an equality-to-null condition is used
		    	    		// instead of an empty IN list.
		    	    		Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),null , QueryConstants.EQUAL);
		    	    		sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
		    	    	}
		    	    }else{	
		    	 	   // Without the compliance marker, the category parameter is used instead.
		    	 	   // Its marker words are stripped the same way, so "dlp3,4" becomes the IN
		    	 	   // list {"3","4"}.
		    	 	   if(nonComplianceCategory!=null && !nonComplianceCategory.equalsIgnoreCase("all")){
		    	 	   
		    	 	   nonComplianceCategory=nonComplianceCategory.replace("threatprevention", "");
		    	 	   nonComplianceCategory=nonComplianceCategory.replace("dlp", "");
		    	 	   nonComplianceCategory=nonComplianceCategory.replace("vulnerable", "");
		    	 	   if(nonComplianceCategory!=null && !nonComplianceCategory.isEmpty()){
		    	 		Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),Arrays.asList(nonComplianceCategory.split(",")).toArray() , QueryConstants.IN);
		    	 		sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
		    	 	    	
		    	 	   }else{
		    			 Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),null , QueryConstants.EQUAL);
		    	 	  	  	sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
		    	 	      
		    	 	   }
		    	 	   }
		    		
		    	    	// The score filter is ANDed on top of any category filter and is reached
		    	    	// only when computerhealth lacks the compliance marker. For example,
		    	    	// "secure7" becomes the IN list {"7"}.
		    	    	if(computerScoredeviceIds!=null && !computerScoredeviceIds.equalsIgnoreCase("all")){
		    		   		    	 	   
		    		//computer score
		    		   	computerScoredeviceIds=computerScoredeviceIds.replace("highvul", "");
			    	 	computerScoredeviceIds=computerScoredeviceIds.replace("vulnerable", "");
			    	 	computerScoredeviceIds=computerScoredeviceIds.replace("lowrisk", "");
			    	 	computerScoredeviceIds=computerScoredeviceIds.replace("secure", "");
			    	 	if(computerScoredeviceIds!=null && !computerScoredeviceIds.isEmpty()){
			    	 		Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),Arrays.asList(computerScoredeviceIds.split(",")).toArray() , QueryConstants.IN);
			    	 		sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
			    	 	    	
			    	 	   }else{
			    	 		   Criteria managedResourceCriteria = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"),null , QueryConstants.EQUAL);
			    	 	  	  	sQuery.setCriteria(sQuery.getCriteria().and(managedResourceCriteria));
			    	 
			    	 	   }
		    		
		    		   } 
		    	 	   
	    	 	   }       		
	    	}
    	}

    	// Gives the result a defined order by resource ID when neither the base controller nor the
    	// request supplied a sort column.
    	if(sQuery.getSortColumns().size() == 0) {
            SortColumn sc = new SortColumn(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), true);
            sQuery.addSortColumn(sc);
        }
        
    }
    
    /**
     * Counts RES_BROWSER_ID rows per MANAGED_RESOURCE_ID, so a resource with three relation rows
     * yields (3, id). The aliases browsercount and managed_resource_id must match the names
     * setCriteria uses in its join and select column.
     */
    private static SelectQuery getBrowserTableQuery() {

        SelectQuery browsertableQuery = new SelectQueryImpl(Table.getTable("ResourceToBrowserRel"));

        Column resBrowserIDCount = Column.getColumn("ResourceToBrowserRel", "RES_BROWSER_ID").count();
        resBrowserIDCount.setColumnAlias("browsercount");

        Column managedResourceIDCol = Column.getColumn("ResourceToBrowserRel", "MANAGED_RESOURCE_ID", "managed_resource_id");

        browsertableQuery.addSelectColumn(resBrowserIDCount);
        browsertableQuery.addSelectColumn(managedResourceIDCol);

        List<Column> groupByList = new ArrayList<Column>();
        groupByList.add(Column.getColumn("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"));
        GroupByClause groupByClause = new GroupByClause(groupByList);
        browsertableQuery.setGroupByClause(groupByClause);

        return browsertableQuery;
    }
    
    /**
     * Has the same shape as the browser query but counts INSTALLED_PLUGIN_ID per resource. Its
     * count is aliased plugincount for the plugintable select column.
     */
    private static SelectQuery getpluginTableQuery() {

        SelectQuery plugintableQuery = new SelectQueryImpl(Table.getTable("ResourceToPluginRel"));
        Column installedPluginCount = Column.getColumn("ResourceToPluginRel","INSTALLED_PLUGIN_ID").count();
        installedPluginCount.setColumnAlias("plugincount");
        Column managedResourceId = Column.getColumn("ResourceToPluginRel", "MANAGED_RESOURCE_ID","managed_resource_id");
        plugintableQuery.addSelectColumn(installedPluginCount);
        plugintableQuery.addSelectColumn(managedResourceId);
        
        List<Column> groupByList = new ArrayList<Column>();
        groupByList.add(Column.getColumn("ResourceToPluginRel", "MANAGED_RESOURCE_ID"));
        GroupByClause groupByClause = new GroupByClause(groupByList);
        plugintableQuery.setGroupByClause(groupByClause);

        return plugintableQuery;
    }
    
    /**
     * Has the same shape again, counting EXTENSION_ID per resource in ResourceToExtensions. Its
     * count is aliased extensioncount for the extensiontable select column.
     */
    private static SelectQuery getExtensionTableQuery() {

        SelectQuery extensionTableQuery = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
        Column extensionCountCol = Column.getColumn("ResourceToExtensions","EXTENSION_ID").count();
        extensionCountCol.setColumnAlias("extensioncount");
        Column managedResourceId = Column.getColumn("ResourceToExtensions", "MANAGED_RESOURCE_ID","managed_resource_id");
        extensionTableQuery.addSelectColumn(extensionCountCol);
        extensionTableQuery.addSelectColumn(managedResourceId);
        
        List<Column> groupByList = new ArrayList<Column>();
        groupByList.add(Column.getColumn("ResourceToExtensions", "MANAGED_RESOURCE_ID"));
        GroupByClause groupByClause = new GroupByClause(groupByList);
        extensionTableQuery.setGroupByClause(groupByClause);

        return extensionTableQuery;
    }
    
}
