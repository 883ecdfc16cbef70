/*
 * Gathers common usage figures for the tracker upload: last login time, domain and agent install
 * statistics, a count of managed computers by OS, and product mode. Each figure is stored as a
 * JSON string in one shared Properties field. getTrackerProperties rebuilds that field on every
 * call through updateCommonProperties. getADDetails returns its own JSON for AD_Details, but it
 * also writes agent_installation_split, addomin_failed_addition and os_split_agent straight into
 * the field, so it has to run after the field is reset. The two counting methods open and close
 * their own connection and return 0 when the query fails or returns no row.
 */
package com.me.bmp.server.metracker.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEBMPCommonTrackerImpl implements MEDMTracker {
	/**
	 * Reset on each update and returned as is by getCommonTrackerProperties, so callers hold the
	 * live object.
	 */
	private Properties commonTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("BSPMETrackLog"); //No I18N
	private String sourceClass = "MEBMPCommonTrackerImpl"; //No I18N
	
	private static final String IS_PLUGIN		 = "Is_Plugin"; //No I18N
	private static final String PRODUCT_CODE	 = "Pro_Code";	//No I18N
	
	private static final String DC_MIGRATION_DIR = "dcarchmigration"; //No I18N	
	private static final String DC_32BIT_TO_64BIT = "32bitTo64bit"; //No I18N
	private static final String DC_64BIT_TO_32BIT = "64bitTo32bit"; //No I18N
	private static final String DC_MIGRATION_INFO_FILE = "dcarchmigrationinfo.props"; //No I18N
	
	public Properties getTrackerProperties() {
		SyMLogger.info(logger, sourceClass, "getProperties", "Common params implementation starts..."); //No I18N
		updateCommonProperties();
		return getCommonTrackerProperties();
	}
	
	private void updateCommonProperties(){
		try {
			// A fresh object drops keys left from an earlier call. It is made only when the old
			// one has entries, and it must be in place before getADDetails adds its side entries.
			if(!commonTrackerProperties.isEmpty()){
				commonTrackerProperties = new Properties();
			}

	        JSONObject loginDetails = new JSONObject();
	        // Any exception from here on is logged below, and only the entries set before it
	        // remain in the field.
	        loginDetails.put("Last_Active_Login_Time", METrackerUtil.getMETrackParams("Last_Active_Login_Time").getProperty("Last_Active_Login_Time"));
			commonTrackerProperties.setProperty("LoginDetails", loginDetails.toString());//No I18N
			// getADDetails is called before this setProperty, so its side entries are already in
			// the field when AD_Details is added.
			commonTrackerProperties.setProperty("AD_Details", getADDetails().toString());//No I18N
			
			JSONObject productDetails = new JSONObject();
			productDetails.put("Product_Mode", SyMUtil.getInstance().getProductMode());//No I18N
						
			commonTrackerProperties.setProperty("ProductDetails", productDetails.toString());//No I18N
			
			
			SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + getCommonTrackerProperties()); //No I18N
			SyMLogger.info(logger, sourceClass, "getProperties", "Common implementation ends..."); //No I18N
		
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, "updateCommonProperties", "SyMException : ", e); //No I18N
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "updateCommonProperties", "Exception : ", e); //No I18N
		} 
	}
			
    
    /**
     * Both the AD summary JSON and several side entries in the shared field come from here. Only
     * failures from getNetworkDomainProperties and the two count helpers are absorbed internally;
     * any other exception goes to updateCommonProperties.
     */
    public JSONObject getADDetails() throws Exception {
    	JSONObject adDetails = new JSONObject();
    	
    	Properties properties = getNetworkDomainProperties();
    	String val = properties.getProperty("env");
    	// isADinstallation is present only when SoMSummary has a non-empty env entry; for example
    	// "env-AD" gives "true" because the check ignores case, and any other value gives "false".
    	if(val!=null && !val.isEmpty()){
    		adDetails.put("isADinstallation", String.valueOf(val.equalsIgnoreCase("ad")));//No I18N
    	}
    	
    	SelectQuery computerCountQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		computerCountQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID").count());
		computerCountQuery.setCriteria(new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), 62, 0));
    	
		adDetails.put("uninstalled_computers",DBUtil.getRecordCount(computerCountQuery));//No I18N
		// The same query object is reused, and this criteria replaces the previous one, so the
		// second count does not include the first filter.
		computerCountQuery.setCriteria(new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), 29, 0));
		
    	adDetails.put("agent_installation_failed",DBUtil.getRecordCount(computerCountQuery));//No I18N
		
    	// When the stored counter has no value, JSONObject.put receives null and removes the key
    	// instead of storing it, so counters that are missing are simply absent.
    	adDetails.put("removed_computer",METrackerUtil.getMETrackParams("removed_computer").getProperty("removed_computer"));//No I18N
    	
    	JSONObject agentInstallationSplit = new JSONObject();
    	agentInstallationSplit.put("AutoInstall",METrackerUtil.getMETrackParams("AutoInstall").getProperty("AutoInstall"));//No I18N
    	// The ActiveDirectory figure comes from the counter named SOM.
    	agentInstallationSplit.put("ActiveDirectory",METrackerUtil.getMETrackParams("SOM").getProperty("SOM"));//No I18N
    	agentInstallationSplit.put("Manual",METrackerUtil.getMETrackParams("Manual").getProperty("Manual"));//No I18N
    	// This goes into the shared field, not into the returned adDetails.
    	commonTrackerProperties.put("agent_installation_split", agentInstallationSplit.toString());//No I18N
    	
    	Properties prop = METrackerUtil.getMETrackParams("Automatic_Agent_Install_Failed");
    	// Unlike the other lookups, these two check for a null or empty result before reading the
    	// value.
    	adDetails.put("Automatic_Agent_Install_Failed",prop != null && !prop.isEmpty() ? prop.getProperty("Automatic_Agent_Install_Failed") : null);//No I18N
    	
    	prop = METrackerUtil.getMETrackParams("Automatic_Agent_Install_Started");
    	adDetails.put("Automatic_Agent_Install_Started",prop != null && !prop.isEmpty() ? prop.getProperty("Automatic_Agent_Install_Started") : null);//No I18N
    	
    	adDetails.put("WorkGroup_Domains",String.valueOf(SoMUtil.getInstance().getWGManagedDomainsCount())); //No I18N
    	
    	Criteria hasCredentialCrit = new Criteria(new Column("ManagedDomain", "HAS_CREDENTIALS"),Boolean.TRUE,0);//No I18N
    	Criteria isAd = new Criteria(new Column("ManagedDomain","IS_AD_DOMAIN"), Boolean.TRUE, 0);//No I18N
    	Criteria notAd = new Criteria(new Column("ManagedDomain","IS_AD_DOMAIN"), Boolean.FALSE, 0);//No I18N
    	// Both counts cover only domains with credentials, split by the IS_AD_DOMAIN flag.
    	adDetails.put("added_ad_domains",String.valueOf(getDomainCount(hasCredentialCrit.and(isAd))));//No I18N
    	adDetails.put("added_wg_domains",String.valueOf(getDomainCount(hasCredentialCrit.and(notAd))));//No I18N
    	
    	JSONObject domainFailedCount = new JSONObject();
    	domainFailedCount.put("domain_already_exists",METrackerUtil.getMETrackParams("domain_already_exists").getProperty("domain_already_exists"));//No I18N
    	domainFailedCount.put("domain_validation_error",METrackerUtil.getMETrackParams("domain_validation_error").getProperty("domain_validation_error"));//No I18N
    	domainFailedCount.put("domain_password_error",METrackerUtil.getMETrackParams("domain_password_error").getProperty("domain_password_error"));//No I18N
    	domainFailedCount.put("invalid_netbios",METrackerUtil.getMETrackParams("invalid_netbios").getProperty("invalid_netbios"));//No I18N
    	
    	// The key is stored with this exact spelling.
    	commonTrackerProperties.put("addomin_failed_addition", domainFailedCount.toString());//No I18N
    	
    	
    	// Defaults to "false" until METrackerFacade first records ONCE_MANAGED as "true".
    	adDetails.put("is_managed",String.valueOf(METrackerUtil.getMETrackParams("ONCE_MANAGED").getProperty("ONCE_MANAGED", Boolean.FALSE.toString())));//No I18N
				
		JSONObject osCountAgent = new JSONObject();
		// Each pattern is the OS name with "*" appended, compared with LIKE, for example "Windows
		// 7*".
		osCountAgent.put("Windows_7",String.valueOf(getDeviceCountByOS("Windows 7")));//No I18N
		osCountAgent.put("Windows_8",String.valueOf(getDeviceCountByOS("Windows 8")));//No I18N
		osCountAgent.put("Windows_10",String.valueOf(getDeviceCountByOS("Windows 10")));//No I18N
		osCountAgent.put("Windows_Server",String.valueOf(getDeviceCountByOS("Windows Server")));//No I18N
		osCountAgent.put("Windows_Vista",String.valueOf(getDeviceCountByOS("Windows Vista")));//No I18N
		
		commonTrackerProperties.put("os_split_agent", osCountAgent.toString());//No I18N
		
    	return adDetails;
    }
	
	/**
	 * Counts ManagedDomain rows joined to Resource; a null criteria counts every joined row. Only
	 * the first result row is read. Query construction and SQL errors are logged and give 0. Other
	 * exceptions, such as a failing Integer cast, propagate after the finally block has run.
	 */
	public  int getDomainCount(Criteria cr)
	{	
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
		sq.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		Column countDomain = new Column("ManagedDomain","RESOURCE_ID").count();
		countDomain.setColumnAlias("count_domain");
		sq.addSelectColumn(countDomain);
		if(cr!=null)
		{
			sq.setCriteria(cr);
		}
		Connection conn=null;
		DataSet ds = null;
		try
		{
		RelationalAPI relapi = RelationalAPI.getInstance();
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		if(ds.next())
		{
			return (Integer) ds.getValue("count_domain");
		}
		}
		catch (QueryConstructionException e) {
				logger.log(Level.INFO, null, e);
			} catch (SQLException e) {
				logger.log(Level.INFO, null, e);
			} finally
			{
				
				// The dataset is closed before its connection. A failure while closing is logged
				// and does not change the count that is returned.
				try {
				if(ds!=null)
				{
					ds.close();
				}
				if(conn!=null)
				{	
					conn.close();
				}}catch(Exception ex)
	            {
		    		logger.log(Level.WARNING, "Exception occoured in closeConnection....",ex);		    		
	            }
			}
		return 0;
	}
	
	/**
	 * Counts managed computers whose Computer.OS_NAME matches the given prefix, reusing the
	 * count_domain alias. Errors are handled as in getDomainCount.
	 */
	public  int getDeviceCountByOS(String os)
	{	
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
		sq.addJoin(new Join("Resource","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		sq.addJoin(new Join("ManagedComputer","Computer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		Column countDomain = new Column("ManagedComputer","RESOURCE_ID").count();
		countDomain.setColumnAlias("count_domain");
		sq.addSelectColumn(countDomain);
		// The caller's string is not changed; only the local copy gets the "*".
		os+="*";//No I18N
		Criteria cr = new Criteria(new Column("Computer","OS_NAME"),os,QueryConstants.LIKE);	//No I18N	
		
		sq.setCriteria(cr);
		Connection conn=null;
		DataSet ds = null;
		try
		{
		RelationalAPI relapi = RelationalAPI.getInstance();
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		if(ds.next())
		{
			return (Integer) ds.getValue("count_domain");
		}
		}
		catch (QueryConstructionException e) {
				logger.log(Level.INFO, null, e);
			} catch (SQLException e) {
				logger.log(Level.INFO, null, e);
			} finally
			{
				
				try {
				if(ds!=null)
				{
					ds.close();
				}
				if(conn!=null)
				{	
					conn.close();
				}}catch(Exception ex)
	            {
		    		logger.log(Level.WARNING, "Exception occoured in closeConnection....",ex);		    		
	            }
			}
		return 0;
	}
	
	private Properties getCommonTrackerProperties() {
		return commonTrackerProperties;
	}
	


	// SoMSummary holds '|'-separated entries of the form key-value
	private Properties getNetworkDomainProperties() {
		Properties domainProps = new Properties();
		try
		{
			String somSummary = SyMUtil.getSyMParameter("SoMSummary");

			if(somSummary!=null && somSummary.trim().length()>0)
			{
				// The pipe is escaped because split takes a regular expression. For
				// "adc-3|env-AD|mc-7-x", adc gives "3" and env gives "AD". adc and wgc split at
				// most once, so their values keep any later '-', while env, sErr and mc take only
				// the second piece, so "mc-7-x" gives "7". Matching is by prefix, so "mcx-1" is
				// also stored as mc.
				String[] summaryArray = somSummary.split("\\|");
				for(int i=0 ;i<summaryArray.length;i++)
				{
					if(summaryArray[i].startsWith("adc"))//No I18N
					{
						domainProps.put("adc", summaryArray[i].split("-",2)[1]);
					}
					if(summaryArray[i].startsWith("wgc"))//No I18N
					{
						domainProps.put("wgc", summaryArray[i].split("-",2)[1]);
					}
					if(summaryArray[i].startsWith("env"))//No I18N
					{
						domainProps.put("env", summaryArray[i].split("-")[1]);
					}
					if(summaryArray[i].startsWith("sErr"))//No I18N
					{
						domainProps.put("sErr", summaryArray[i].split("-")[1]);
					}
					if(summaryArray[i].startsWith("mc"))//No I18N
					{
						domainProps.put("mc", summaryArray[i].split("-")[1]);
					}
				}
			}

		}
		catch (Exception e) {
		}
		// An entry with no '-' throws, and the empty catch then returns the keys gathered so far.
		// A missing or blank SoMSummary gives an empty object.
		return domainProps;
	}
	

	
	
}
