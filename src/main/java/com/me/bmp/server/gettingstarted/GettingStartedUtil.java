/*
 * Reads and writes per-user getting-started flags, stored as string user parameters through
 * SyMUtil. Boolean flags are stored as "true" or "false". Missing or empty values read as false,
 * except the install-agent helper, which reads as true. A SyMException is logged, and the getter
 * returns that same default. isProfileAssociated instead runs a count query over the profile
 * history tables.
 */
package com.me.bmp.server.gettingstarted;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GettingStartedUtil {
	/**
	 * These are the stored parameter names; the JSON field names in GettingStartedFacade differ
	 * for the getting-started and compliance flags.
	 */
	public static String gettingSTARTED="bsp_getting_started_closed";
	public static String complianceVISITED="bsp_visited_compliance";
	public static String demoHELPER="bsp_demo_helper_close";
	public static String demoHELPERCOUNT="bsp_demo_helper_count";
	public static	String agentINSTALLHELPER="show_install_agent_help";
	
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

	public void closeGettingStarted(Long userId) {
		try {
			SyMUtil.updateUserParameter(userId, gettingSTARTED, Boolean.toString(Boolean.TRUE));
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
	}
	public void closeDemoHelper(Long userId) {
		try {
			SyMUtil.updateUserParameter(userId, demoHELPER, Boolean.toString(Boolean.TRUE));
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
	}
	public void vistedDemoHelper(Long userId) {
		try {
			// The visit counter starts at "0" on the first call and then goes up by one each call:
			// null stores "0", and "0" stores "1".
			String visited =SyMUtil.getUserParameter(userId, demoHELPERCOUNT);
			// A stored value that is not a number makes parseInt throw NumberFormatException,
			// which is not a SyMException, so it reaches the caller.
			SyMUtil.updateUserParameter(userId, demoHELPERCOUNT, visited==null?"0": String.valueOf(Integer.parseInt(visited)+1));
			
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
	}
	public boolean isGettingStartedClosed(Long userId) {
		boolean isClosed = false;
		try {
			String value = SyMUtil.getUserParameter(userId, gettingSTARTED);
			if ((value != null) && (!value.isEmpty())) {
				// Boolean.valueOf yields true only for "true", ignoring letter case; any other
				// non-empty value reads as false.
				isClosed = Boolean.valueOf(value).booleanValue();
			}
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
		return isClosed;
	}
	public boolean isDemoHelperClosed(Long userId) {
		boolean isClosed = false;
		try {
			String value = SyMUtil.getUserParameter(userId, demoHELPER);
			if ((value != null) && (!value.isEmpty())) {
				isClosed = Boolean.valueOf(value).booleanValue();
			}
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
		return isClosed;
	}
	/**
	 * Returns 0 when no count is stored or the read fails. A value that is not a number throws
	 * NumberFormatException.
	 */
	public int getVistedDemoHelper(Long userId) {
		int returnvalue = 0;
		try {
	
			String visited=SyMUtil.getUserParameter(userId, demoHELPERCOUNT);
			if (visited != null) {
				returnvalue= Integer.parseInt(visited);
			}
 		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
		return returnvalue;
	}
	public void setComplianceVisited(Long userId) {
		try {
			SyMUtil.updateUserParameter(userId, complianceVISITED, Boolean.toString(Boolean.TRUE));
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating compliance visited", e);
		}
	}
	public void setShowInstallAgent(Long userId,boolean value) {
		try {
			SyMUtil.updateUserParameter(userId, agentINSTALLHELPER, String.valueOf(value));
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating compliance visited", e);
		}
	}
	public boolean showAgentHelper(Long userId) {
		// The install-agent helper defaults to shown, so only an explicit stored non-"true" value
		// hides it.
		boolean show = true;
		try {
			String value = SyMUtil.getUserParameter(userId, agentINSTALLHELPER);
			if ((value != null) && (!value.isEmpty())) {
				show = Boolean.valueOf(value);
			}
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while updating getting started close", e);
		}
		return show;
	}
	public boolean isComplianceVisited(Long userId) {
		boolean isVisited = false;
		try {
			String value = SyMUtil.getUserParameter(userId, complianceVISITED);
			if ((value != null) && (!value.isEmpty())) {
				isVisited = Boolean.valueOf(value).booleanValue();
			}
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception while getting  compliance visited status", e);
		}
		return isVisited;
	}
	public boolean isProfileAssociated(){
		boolean associated = false;
		
		// The query has no WHERE or GROUP BY clause, so it returns one aggregate row that counts
		// history rows over all profiles joined to both history tables.
		SelectQuery profileQuery = new SelectQueryImpl(Table.getTable("Profile"));
		profileQuery.addJoin(new Join("Profile", "ResourceToProfileHistory", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 1));
		profileQuery.addJoin(new Join("Profile", "GroupToProfileHistory", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 1));
		
		Column resourceCount = new Column("ResourceToProfileHistory", "RESOURCE_ID").count();
		resourceCount.setColumnAlias("resource_count");
		
		Column groupCount =  new Column("GroupToProfileHistory", "PROFILE_ID").count();
		groupCount.setColumnAlias("group_count");
		

		profileQuery.addSelectColumn(resourceCount);
		profileQuery.addSelectColumn(groupCount);
		RelationalAPI rapi = RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds = null;
		try {
			conn   = rapi.getConnection();
		    ds = rapi.executeQuery(profileQuery, conn);
		    if (ds.next()) {
			    int resourceCountValue = (Integer) ds.getValue("resource_count");
			    int groupCountValue = (Integer) ds.getValue("group_count");
			    // Either count being above zero marks profiles as associated. For example,
			    // resource_count 0 and group_count 3 gives true.
			    if(resourceCountValue > 0) {
			    	associated = true;
			    }
	            if(groupCountValue > 0) {
	            	associated = true;
	            }
	        }
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "exception occured while getting the profile associated status \n\n", ex);
			
		}finally{
			// The dataset and the connection are closed separately, so a failure closing one still
			// lets the other close.
			if(ds != null){
				try {
					ds.close();
				} catch (SQLException e) {
			 		logger.log(Level.SEVERE, "exception occured while closing the dataset \n\n"+e.getCause());
				}
			}
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
		 		logger.log(Level.SEVERE, "exception occured while closing the connection \n\n"+e.getCause());
			}
		}
	    }
	    return associated;
	}
}
