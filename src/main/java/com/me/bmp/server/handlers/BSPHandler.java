/*
 * Runs one-time server setup on the first startup: it schedules an agent install on non-server
 * operating systems, writes the default time zone and locale into admin profiles, and saves NAT
 * settings built from the server's address and ports. firstInitialize drives this and runs only
 * when the build history shows a fresh install. Each step catches and logs its own exceptions, so
 * one failing step does not stop the later ones. registerRoleListener is separate and can be
 * called on its own.
 */
package com.me.bmp.server.handlers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.constants.BMPConstants;
import com.me.bmp.server.natsettings.NATSettingsUtil;
import com.me.bmp.server.rolehandling.RoleChangeMETrackListener;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authorization.RoleListenerHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BSPHandler
{

	private static Logger logger = Logger.getLogger("BMPServiceLogger");
    
    /**
     * Steps run in a fixed order: agent scheduling, then time zone and locale, then NAT settings.
     * A false result from isFirstStartUp, including one caused by a query error, skips all three.
     */
    public static void firstInitialize()
    {
		if (isFirstStartUp())
		{
			logger.log(Level.INFO, "BSPHandler log : installAgentInServerRunningMachine method called");
			installAgentInServerRunningMachine();
			logger.log(Level.INFO, "BSPHandler log : Going to Update Default timezone");
			updateDefaultAdminTimeZone();
			logger.log(Level.INFO, "BSPHandler log : Going to Update NAT Settings");
			changeNATsettings();
		}
    	
    	
    }
    
    /**
     * Only machines whose OS name lacks "server" get the agent install task. If the OS name can't
     * be read, the machine counts as non-server and the task is still scheduled.
     */
    private static void installAgentInServerRunningMachine()
    {
        
        try
        {
        	boolean isServerOS=isServerOS();
        	
			logger.log(Level.INFO, "BSPHandler : isServerOS : "+isServerOS);
			if(!isServerOS)
			{
	            HashMap taskInfoMap = new HashMap();
	            taskInfoMap.put("taskName", "installAgentInServer");
	            // Sets the scheduled time to one minute (60000 ms) after now.
	            taskInfoMap.put("schedulerTime", System.currentTimeMillis() + (1 * 60000));
	            Properties userProps = new Properties();
	            ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay(
	                "com.me.bmp.agent.BSPAgentInstallInServerMachine", taskInfoMap,
	                userProps);
			}
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE,"Agent Installation Failed for Non Server OS Machine -- ",ex);
        }
    }
    
    /**
     * Counts as first startup in two cases: the build history table is empty, or it holds exactly
     * one row with a build number, a BUILD_DETECTED_AT of null or -1, and exactly one uptime
     * record. For example, one build row with detected-at -1 and two uptime rows returns false.
     * Any exception also returns false.
     */
    private static boolean isFirstStartUp()
    {
    	try
	    	{
				SelectQueryImpl query = new SelectQueryImpl(Table.getTable("DCServerBuildHistory"));
				query.addSelectColumn(Column.getColumn("DCServerBuildHistory", "BUILD_NUMBER"));
				query.addSelectColumn(Column.getColumn("DCServerBuildHistory", "BUILD_DETECTED_AT"));
				DataObject buildHistoryDO = DataAccess.get(query);
				
				logger.log(Level.INFO, "BSPHandler : isFirstStartUp() : DCSERVERBUILDHISTORY table DO : " + buildHistoryDO);
				
				if(buildHistoryDO.isEmpty())
				{
					logger.log(Level.INFO, "BSPHandler log : isFirstStartUp : "+Boolean.TRUE);
					return Boolean.TRUE;
				}
				else
				{
					int buildHistoryRowCount = buildHistoryDO.size("DCServerBuildHistory");
					logger.log(Level.INFO, "BSPHandler : isFirstStartUp() : Build DO Count  --  " + buildHistoryRowCount);
					
					if(buildHistoryRowCount==1)
					{
						Row buildHistoryDOFirstRow = buildHistoryDO.getFirstRow("DCServerBuildHistory");
						
						Integer build_no=(Integer)buildHistoryDOFirstRow.get("BUILD_NUMBER");
						Long build_detected_at=(Long)buildHistoryDOFirstRow.get("BUILD_DETECTED_AT");
						
						// The uptime count must be exactly 1, meaning the server has recorded a
						// single run so far.
						int buildUpTimeHistoryRowCount=DBUtil.getRecordCount("DCServerUptimeHistory", "DC_UPTIME_RECORD_ID", null);
						
						logger.log(Level.INFO, "BSPHandler : isFirstStartUp() : Build Detected at :"+build_detected_at);
						logger.log(Level.INFO, "BSPHandler : isFirstStartUp() : Build up time count" +buildUpTimeHistoryRowCount);
						
						if(build_no!=null && (build_detected_at==null || build_detected_at==-1) && buildUpTimeHistoryRowCount==1 )
						{
							logger.log(Level.INFO, "BSPHandler log : isFirstStartUp : "+Boolean.TRUE);
							return Boolean.TRUE;
						}
					}
				}
	    	
			}
			catch (Exception e)
			{
				logger.log(Level.INFO, "Exception in checking first startup" +e);
				return Boolean.FALSE;
			}
			logger.log(Level.INFO, "BSPHandler log : isFirstStartUp : "+Boolean.FALSE);
			return Boolean.FALSE;
    }
    
    /**
     * The check is a case-insensitive substring match on "server" in the OS name. A null name or
     * any lookup error falls through to false.
     */
    private static boolean isServerOS()
	{
		try
		{
			String osName = SyMUtil.getServerOS();
			if (osName.toLowerCase().contains("server"))
			{
				return Boolean.TRUE;
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "BSPHandler -- Error while getting OS Name : "
				+ ex.getMessage());
		}
		return Boolean.FALSE;
	}

	/**
	 * Uses the secondary IP as the NAT address. It falls back to the server FQDN when that IP is
	 * null, "--" or blank. Any error, including one from building the port map, is logged and the
	 * NAT settings are left unwritten.
	 */
	public static void changeNATsettings()
	{
		logger.log(Level.INFO, "BSPHandler : changeNATsettings() is called");
		
		try
		{
			JSONObject portJSON = getPortMap();
			Properties serverInfo = BSPUtil.getDCServerInfo();
			String secIP = (String) serverInfo.get("SERVER_SEC_IPADDR");
			if (secIP == null || secIP.equalsIgnoreCase("--") || secIP.trim().length() == 0)
			{
				secIP = (String) serverInfo.get("SERVER_FQDN");
			}
			logger.log(Level.INFO, "BSPHandler -- NATSettings -- Updating the Server FQDN - " + secIP);
			portJSON.put("NAT_ADDRESS", secIP);
			logger.log(Level.INFO, "BSPHandler : changeNATsettings() NAT DynaForm " + portJSON);
			new NATSettingsUtil().addOrUpdateNATSettings(portJSON);
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "BSPHandler : changeNATsettings() -- Exception Occurred --  ",ex);
		}
	}

	/**
	 * The HTTPS port comes from the web settings file. If that file can't be read,
	 * readPropertiesFromConf returns null and the lookup here throws. A missing or non-numeric
	 * https.port also throws, and changeNATsettings catches both.
	 */
	private static JSONObject getPortMap() throws Exception
	{
		Properties webProperties = readPropertiesFromConf(BMPConstants.WEB_SETTINGS_CONF_FILE);
		JSONObject portJSON = new JSONObject();
		portJSON.put("NAT_NS_PORT", Integer.valueOf(BSPUtil.getNSPort()));
		portJSON.put("NAT_HTTPS_PORT", Integer.valueOf((String) webProperties.get("https.port")));
		return portJSON;
	}
	
	/**
	 * Resolves fileName against the canonical server.home directory. On any failure the error is
	 * logged and null is returned, so callers must handle null.
	 */
	private static Properties readPropertiesFromConf(String fileName)
	{
		Properties properties = null;
		try
		{
			String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
			String fname = serverHome + File.separator + fileName;
			properties = FileAccessUtil.readProperties(fname);
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, null, ex);
		}
		return properties;
	}
	
	/**
	 * Copies the server's default time zone and locale language and country into AaaUserProfile.
	 * No criteria is set on the update query, so it is not narrowed to a single profile.
	 */
	private static void updateDefaultAdminTimeZone()
	{
		try
		{
			Locale userLocale = I18NUtil.getDefaultLocale();
			UpdateQuery updateQuery = new UpdateQueryImpl("AaaUserProfile");
			updateQuery.setUpdateColumn("TIMEZONE", SyMUtil.getDefaultTimeZoneID()); // No I18N
			updateQuery.setUpdateColumn("LANGUAGE_CODE", userLocale.getLanguage()); // No I18N
			updateQuery.setUpdateColumn("COUNTRY_CODE", userLocale.getCountry()); // No I18N
			DataAccess.update(updateQuery);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception while updating default admin time zone value...", e);
		}
	}
	
	public static void registerRoleListener()
	{
		RoleListenerHandler.getInstance().addRoleListener(new RoleChangeMETrackListener());
	}
	
}
