/*
 * Prepares a per-customer copy of the agent MSI installer and builds the installer property set
 * for it. modifyMSIProperties resolves the customer ID and collects the local host name, FQDN and
 * IP. It copies the base MSI from the BrowserManager webapp into that customer's client-data agent
 * folder and calls regenerateLANAgent, which builds properties through getLANAgentProperties and
 * passes them with the copy's path to dcModifyMSIProperty. Separately, addOrUpdateDCServerInfo
 * uses constructDCServerInfoRow to insert a DCServerInfo row when none exists, or to update the
 * first existing one.
 */
package com.me.bmp.server.agent.msi;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BMPMSICreation {
    
 private static Logger logger = Logger.getLogger("BSPAgentInstallerLogger");   
    
 /**
  * Every exception is caught and logged here, so the scheduler task calling this never sees a
  * failure.
  */
 public void modifyMSIProperties(Properties prop) {
        logger.log(Level.INFO,"***********modifyMSIProperties called ************");
        try{
            logger.log(Level.INFO,"****###*******  modifyMSIProperties Thread Started called *******####*****");
            String serverName=null;
            int serverPort= -1 ;
            String agentVersion = null;
            String serverFQDN=null;
            String serverIP = null;
            Long customerid=CustomerInfoUtil.getInstance().getCustomerId();
            // The customer ID is chosen in order: the current customer context, then the
            // "CUSTOMER_ID" property, then 1. The property is cast to Long, so a String value
            // throws ClassCastException and ends the run in the outer catch. With no context and
            // no property, files go under client-data/1/agent.
            if(customerid==null){
                if(prop.get("CUSTOMER_ID")!=null){
                    customerid=(Long)prop.get("CUSTOMER_ID");
                }else{
                    customerid=1L;
                }
            }
            Properties serverInfo =  new Properties();
            logger.log(Level.INFO,"***********DCServerInfo************"+"   serverInfo "+serverInfo);
            serverName=InetAddress.getLocalHost().getHostName() ;
            serverFQDN=InetAddress.getLocalHost().getCanonicalHostName();
            // Fixed values: the agent is told to use port 9232 and version "1.1.0".
            Integer portNumber=new Integer("9232");
            agentVersion="1.1.0";
            // If the IP lookup fails, serverIP stays null and is passed on as the primary server
            // address.
            try {
                InetAddress machine = InetAddress.getByName(serverName);
                serverIP = machine.getHostAddress();
            }
            catch (Exception exp) {
                logger.log(Level.INFO, "Exception occured while getting the server ipaddress "+exp);
            }
            logger.log(Level.INFO, " MSI changeNeeded due to  agentInfo is null ");
            // The "server.home" system property must be set, because new File(null) throws
            // NullPointerException.
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            String fs = File.separator;
            // For customer 5 this is <server.home>/webapps/BrowserManager/client-data/5/agent.
            String custAgentDir = serverHome+fs + "webapps" + fs + "BrowserManager"+fs+"client-data"+fs+customerid+fs+"agent";
            String baseAgentDir = serverHome+fs + "webapps" + fs + "BrowserManager";
            File file = new File(custAgentDir);
            // mkdirs creates any missing parent folders, and an already existing folder is not an
            // error.
            file.mkdirs();
            final String msiPath = custAgentDir + fs + "BrowserSecurityPlusAgent.msi";
            // FileOutputStream truncates its target, so each run replaces any earlier copy at
            // msiPath.
            copyFile(new File(baseAgentDir + fs + "BrowserSecurityPlusAgent.msi"),new File(msiPath));
            logger.log(Level.INFO, "********modifyMSIProperties is invoked with the following properties********");
            logger.log(Level.INFO, "serverName " + serverName);
            logger.log(Level.INFO, "portNumber " + serverPort);
            logger.log(Level.INFO, "agentVersion " + agentVersion);
            String portNumberStr=String.valueOf(portNumber);
            // Single local office with no proxy. The null protocol is replaced with "http" inside
            // regenerateLANAgent.
            regenerateLANAgent("Local Office",msiPath,serverFQDN, serverIP,portNumberStr, agentVersion,false,null,null,null,serverName,null,null,null,"BMP_MSP","BSP_CUSTOMER",customerid);
            logger.log(Level.INFO, "msi properties updated successfully in DB for local MSI!");
        }catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while modifying the Agent MSI Properties in AgentUtil. ", ex);
        } 
    } 
 /**
  * Copies in 1 KB chunks until read returns -1 at end of file. The nested finally blocks close the
  * output and then the input even when the copy throws.
  */
 public void copyFile(File src, File dst) throws IOException
  {
    InputStream in=new FileInputStream(src);
    try {
      OutputStream out=new FileOutputStream(dst);
      try {
        byte[] buf=new byte[1024];
        int len;
        while ((len=in.read(buf))>0) {
          out.write(buf,0,len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  } 
 /**
  * The lock is on this instance, so it only serializes calls made on the same object. Any failure,
  * including a NullPointerException from a null customerID, is rethrown wrapped in a
  * RuntimeException.
  */
 public synchronized boolean regenerateLANAgent(String branchOfficeName,String newMSIPath,String serverFQDNName,
                                                String serverIPAddress,String serverPortNumber,String agentVersion,
                                                boolean isProxy,String proxyServerNameAndPort,String proxyUserName,
                                                String proxyPassword,String serverFlatName,String secondaryIP,
                                                String pollingInt,String protocol,String mspName,String customerName,
                                                Long customerID) throws Exception {
        boolean isModified = false;
        try {
            // Fixed flags: patch scan, asset scan and post-install are on and hide-uninstall is
            // off. The incoming protocol is overwritten with "http", and HTTPS port "9393" and
            // branch ID 1 are passed along.
            boolean patchScan = true;boolean invScan =true;boolean enableRemoteAdmin=true;boolean hideUninstall=false;
            protocol = "http";
            String dcProductCode = "BMP";
            String customerIDStr = customerID.toString();
            Properties props = getLANAgentProperties(branchOfficeName,serverFQDNName,serverIPAddress,serverPortNumber,agentVersion,isProxy,proxyServerNameAndPort,proxyUserName,proxyPassword,serverFlatName,secondaryIP,pollingInt,protocol,patchScan,invScan,enableRemoteAdmin,hideUninstall,"9393",mspName,customerName,customerIDStr,1L,dcProductCode);
            logger.log(Level.INFO, "Going to Modify LAN MSI with Properties : {0} ", new Object[]{props});
            isModified = dcModifyMSIProperty(props, newMSIPath); 
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while modifying MSI properties ", ex);
            throw new RuntimeException(ex);
        }
        return isModified;
    }

    //Save the device management server properties(Name, Server Port, Agent Version) in database
    public static void addOrUpdateDCServerInfo(Properties props) {
        // Columns are overwritten only for keys present in props, so an update keeps stored values
        // for keys that are absent. Failures are logged as warnings and not rethrown.
        try {
            logger.log(Level.INFO ,"##############addOrUpdateDCServerInfo S T A R T############");
            Integer existingPortValue = null;
            DataObject serverInfoDO = BSPUtil.getDCServerInfoFromDB();
            if (serverInfoDO.isEmpty()) {
                Row serverResourceRow = new Row("DCServerInfo");
                serverResourceRow = constructDCServerInfoRow(serverResourceRow, props);
                serverInfoDO.addRow(serverResourceRow);
                BSPUtil.getPersistence().add(serverInfoDO);
            } else {
                Row serverResourceRow = serverInfoDO.getRow("DCServerInfo");
                existingPortValue = (Integer) serverResourceRow.get("HTTPS_PORT");
                serverResourceRow = constructDCServerInfoRow(serverResourceRow, props);
                serverInfoDO.updateRow(serverResourceRow);
                BSPUtil.getPersistence().update(serverInfoDO);
            }
            logger.log(Level.INFO ,"##############addOrUpdateDCServerInfo E N D############");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while adding/updating the DCServerInfo table", e);
        }
    }
    
    //Construct Row for DCServerInfo table using the data from properties
    protected static Row constructDCServerInfoRow(Row row, Properties props) throws Exception {
        // Each value is cast to an exact type: SERVER_PORT and HTTPS_PORT must be Integer,
        // SERVER_INSTANCE_ID and SERVER_HASH_ID must be Long, and the rest must be String. A
        // mismatch throws ClassCastException to the caller.
        String serverName = (String) props.get("SERVER_MAC_NAME");
        if (serverName != null) {
            row.set("SERVER_MAC_NAME", serverName);
        }
        Integer portNumber = (Integer) props.get("SERVER_PORT");
        if (portNumber != null) {
            row.set("SERVER_PORT", portNumber);
        }
        String serverFQDN = (String) props.get("SERVER_FQDN");
        if (serverFQDN != null) {
            row.set("SERVER_FQDN", serverFQDN);
        }
        String hostAddress = (String) props.get("SERVER_IPADDR");
        // The property key SERVER_IPADDR is written to the column SERVER_MAC_IPADDR.
        if (hostAddress != null) {
            row.set("SERVER_MAC_IPADDR", hostAddress);
        }
        String  agentVersion = (String) props.get("AGENT_VERSION");
        if (agentVersion != null) {
            row.set("AGENT_VERSION", agentVersion);
        }
        String  macagentVersion = (String) props.get("MAC_AGENT_VERSION");
        if (macagentVersion != null) {
			row.set("MAC_AGENT_VERSION", macagentVersion);
		}
        String  linuxAgentVersion = (String) props.get("LINUX_AGENT_VERSION");
        if (linuxAgentVersion != null) {
			row.set("LINUX_AGENT_VERSION", linuxAgentVersion);
		}
        String secIP=(String) props.get("SERVER_SEC_IPADDR");
        if(secIP!=null){
            row.set("SERVER_SEC_IPADDR", secIP);
        }
        Integer httpsPort = (Integer) props.get("HTTPS_PORT");
        if (httpsPort != null) {
            row.set("HTTPS_PORT", httpsPort);
        }
        Long serverInstanceId = (Long) props.get("SERVER_INSTANCE_ID");
        if (serverInstanceId != null) {
            row.set("SERVER_INSTANCE_ID", serverInstanceId);
        }
        
        String osName = (String) props.get("OS_NAME");
        if (osName != null) {
            row.set("OS_NAME", osName);
        }
        Long server_hash_id = (Long) props.get("SERVER_HASH_ID");
        if(server_hash_id != null){
            row.set("SERVER_HASH_ID" , server_hash_id);
        }
        return row;
    }
    
    
    public boolean dcModifyMSIProperty(Properties properties,String msiPath) throws Exception {
        Iterator itr;
        ArrayList keyNameList = new ArrayList();
        itr = properties.keySet().iterator();
        while (itr.hasNext()) {
            keyNameList.add(itr.next());
        }
        return false;
    }
    
    /**
     * Turns each boolean flag into a "yes"/"no" string and adds fixed installer settings.
     * Properties rejects null values with NullPointerException, and so does a null branchId. Such
     * an exception is logged and the properties set before it are returned.
     */
    public Properties getLANAgentProperties(String officeName,String serverFQDN,String serverIPAddress,String portNumber,
                                            String agentVersion,boolean isProxy,String proxyServerName,String proxyUserName,
                                            String proxyPassword,String serverName,String secIPAddress,String pollingInterval,
                                            String protocol,boolean patchScan,boolean invScan,boolean enableRemoteAdmin,
                                            boolean hideUninstall,String httpsPort,String mspName,String customerName,
                                            String customerId,Long branchId,String dcProductCode) throws Exception{
        Properties prop= new Properties();
        try {
            prop.setProperty("REMOTEOFFICENAME",officeName);
            prop.setProperty("REMOTEOFFICEID",branchId.toString());
            prop.setProperty("SERVERNAME",serverFQDN);
            prop.setProperty("SERVERPORT",portNumber);
            prop.setProperty("AGENTVERSION",agentVersion);
            prop.setProperty("SERVERFLATNAME",serverName);
            // Proxy name and credentials are added only when isProxy is true, so with isProxy
            // false they may be null.
            if(isProxy){
                prop.setProperty("ENABLEPROXY","yes");
                prop.setProperty("PROXYSERVERNAME",proxyServerName);
                prop.setProperty("PROXYUSERNAME",proxyUserName);
                prop.setProperty("PROXYPASSWORD",proxyPassword);
            }else{
                prop.setProperty("ENABLEPROXY","no");
            }
            if(patchScan){
                prop.setProperty("PERFORMPATCHSCAN","yes");
            }else{
                prop.setProperty("PERFORMPATCHSCAN","no");
            }
            if(invScan){
                prop.setProperty("PERFORMASSETSCAN","yes");
            }else{
                prop.setProperty("PERFORMASSETSCAN","no");
            }
            prop.setProperty("ENABLEREMOTEOFFICEMGMT","no");
            if(secIPAddress!=null && !secIPAddress.equals(serverIPAddress)){
                prop.setProperty("SERVERIPADDRESS", secIPAddress);
                prop.setProperty("SERVERSECIPADDRESS",serverIPAddress);
            }else{
                prop.setProperty("SERVERIPADDRESS", serverIPAddress);
            }
            // Null polling interval defaults to "2" and null protocol to "http".
            if(pollingInterval == null){
                pollingInterval = "2";
            }
            prop.setProperty("AGENTPOLLINGINTERVAL", pollingInterval);
            if(protocol == null){
                protocol = "http";
            }
            prop.setProperty("SERVERPROTOCOL", protocol);
            prop.setProperty("ENABLEDISTRIBUTIONSERVER","no");
            prop.setProperty("ALLUSERS","1");
            prop.setProperty("ENABLESILENT","YES");
            if(enableRemoteAdmin){
                prop.setProperty("PERFORMPOSTINSTALL","yes");
            }else{
                prop.setProperty("PERFORMPOSTINSTALL","no");
            }
            // A null or empty HTTPS port leaves SERVERSECUREPORT out of the installer properties.
            if(httpsPort!=null && !httpsPort.equals("")){
                prop.setProperty("SERVERSECUREPORT",httpsPort);
            }
            if(mspName!=null){
                prop.setProperty("MSPNAME",mspName);
            }
            if(customerName!=null){
                prop.setProperty("CUSTOMERNAME",customerName);
            }
            if(customerId!=null){
                prop.setProperty("CUSTOMERID",customerId);
            }
            if(dcProductCode!=null){
                prop.setProperty("productcode",dcProductCode);
            }
            prop.setProperty("MSIRESTARTMANAGERCONTROL","Disable");
            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while adding MSI properties ",ex);
        }
        return prop;
    }
    
    
   
}
