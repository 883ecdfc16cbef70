/*
 * Gathers the server's host name, IP, external address and ports, agent version and customer
 * details, and writes them as one JSON document to two agent files. createServerInfoJSON collects
 * the values into Properties and passes them to writeJSONtoDir, which maps them into the
 * ServerInfoProps, RemoteOfficeProps and AgentProps sections. getServerDetails chooses between the
 * NAT settings and the local host. Failures are logged, not thrown.
 */
package com.me.bmp.server.agent.serverInfoJSON;

import com.me.bmp.server.natsettings.NATSettingsUtil;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentServerInfoCreation {

    private static Logger logger = Logger.getLogger("BSPAgentInstallerLogger");

    public AgentServerInfoCreation() {
    }

    public void createServerInfoJSON(Properties prop) {
        logger.log(Level.INFO, "***********createServerInfoJSON called ************");
        try {
            logger.log(Level.INFO, "****###*******  createServerInfoJSON Thread Started called *******####*****");
            String serverName = null;
            String agentVersion = null;
            String serverIP = null;
            String protocol = "https";
            // The customer name is looked up before the id fallbacks, so it reflects the context
            // id; a missing name becomes "BSP_CUSTOMER".
            Long customerid = CustomerInfoUtil.getInstance().getCustomerId();
            String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerid);
            // The id is taken in this order: the current customer, then CUSTOMER_ID from the
            // passed properties, then 1.
            if (customerid == null) {
                if (prop.get("CUSTOMER_ID") != null) {
                    customerid = (Long) prop.get("CUSTOMER_ID");
                } else customerid = 1l;
            }
            if (customerName == null) {
                customerName = "BSP_CUSTOMER";
            }
            Properties serverInfo = new Properties();
            logger.log(Level.INFO, "***********DCServerInfo************   serverInfo {0}", serverInfo);
            JSONObject ServerDetailsJSON = getServerDetails();
            String serverFQDN = ServerDetailsJSON.getString("serverFQDN");
            // Concatenation turns the port into a string, whether it came from the NAT integer or
            // from the SSL port.
            String httpsPort = "" + ServerDetailsJSON.get("httpsPort");
            serverName = InetAddress.getLocalHost().getHostName();
            // SERVER_PORT is the plain web server port, kept apart from the secure port chosen
            // above.
            Integer portNumber = SyMUtil.getWebServerPort();
            agentVersion = SyMUtil.getProductProperty("agentversion");
            serverInfo.put("SERVER_NAME", serverName);
            serverInfo.put("SERVER_FQDN", serverFQDN);
            serverInfo.put("SERVER_PORT", String.valueOf(portNumber));
            serverInfo.put("SERVER_SECURE_PORT", httpsPort);
            serverInfo.put("AGENT_VERSION", agentVersion);
            serverInfo.put("MAC_AGENT_VERSION", agentVersion);
            // Stored as a Long rather than a String, so getProperty would return null for it;
            // writeJSONtoDir reads it with get.
            serverInfo.put("CUSTOMER_ID", customerid);
            serverInfo.put("CUSTOMER_NAME", customerName);
            serverInfo.put("PROTOCOL", protocol);
            try {
                // If the host name cannot be resolved, SERVER_IP stays unset and the file is still
                // written, just without the IP fields.
                InetAddress machine = InetAddress.getByName(serverName);
                serverIP = machine.getHostAddress();
                serverInfo.put("SERVER_IP", serverIP);
            } catch (Exception exp) {
                logger.log(Level.INFO, "Exception occured while getting the server ipaddress " + exp);
            }
            writeJSONtoDir(serverInfo);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while getting serverInfo for AgentServerInfoJSON Properties in AgentUtil. ", ex);
        }

    }

    private void writeJSONtoDir(Properties serverInfo) {
        try {
            // Two targets get identical content: agent/BMPAgentServerInfo.json under the
            // customer's client data directory and the same path under its parent directory.
            String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir((Long) serverInfo.get("CUSTOMER_ID")) + File.separator + "agent" + File.separator + "BMPAgentServerInfo.json";
            String bmpAgentDir = BSPMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "BMPAgentServerInfo.json";

            JSONObject serverInfoJSON = new JSONObject();
            serverInfoJSON.put("ServerInfoProps", new JSONObject());
            serverInfoJSON.put("AgentProps", new JSONObject());
            serverInfoJSON.put("RemoteOfficeProps", new JSONObject());

            serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERFLATNAME", serverInfo.getProperty("SERVER_NAME"));
            // SERVERSECIPADDRESS gets the FQDN, not an IP, and both address fields are written
            // only when the IP resolved.
            if (serverInfo.getProperty("SERVER_IP") != null) {
                serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERIPADDRESS", serverInfo.getProperty("SERVER_IP"));
                serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERSECIPADDRESS", serverInfo.getProperty("SERVER_FQDN"));
            }
            serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERNAME", serverInfo.getProperty("SERVER_NAME"));
            serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERPORT", serverInfo.getProperty("SERVER_PORT"));
            serverInfoJSON.getJSONObject("ServerInfoProps").put("SERVERSECUREPORT", serverInfo.getProperty("SERVER_SECURE_PORT"));

            // String.valueOf gives the Long id as text, so 1 becomes "1".
            serverInfoJSON.getJSONObject("RemoteOfficeProps").put("CUSTOMERID", String.valueOf(serverInfo.get("CUSTOMER_ID")));
            serverInfoJSON.getJSONObject("RemoteOfficeProps").put("CUSTOMERNAME", serverInfo.getProperty("CUSTOMER_NAME"));
            serverInfoJSON.getJSONObject("RemoteOfficeProps").put("SERVERPROTOCOL", serverInfo.getProperty("PROTOCOL"));

            serverInfoJSON.getJSONObject("AgentProps").put("AGENTVERSION", serverInfo.getProperty("AGENT_VERSION"));

            // Both files sit in one try, so a failure on the first file skips the second.
            ApiFactoryProvider.getFileAccessAPI().createNewFile(bmpProfileDir);
            ApiFactoryProvider.getFileAccessAPI().writeFile(bmpProfileDir, serverInfoJSON.toString().getBytes());

            ApiFactoryProvider.getFileAccessAPI().createNewFile(bmpAgentDir);
            ApiFactoryProvider.getFileAccessAPI().writeFile(bmpAgentDir, serverInfoJSON.toString().getBytes());

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while writeJSONtoDir for AgentServerInfoJSON ", ex);
        }

    }
    
     /**
      * NAT values are used only when nat_settings has both nat_address and nat_https_port.
      * Otherwise, or on any error while reading them, the local canonical host name and SSL port
      * are used. If that fallback itself throws, the exception reaches createServerInfoJSON and no
      * file is written.
      */
     private static JSONObject getServerDetails() throws Exception {
        JSONObject serverDetailsJSON = new JSONObject();
        try {
            JSONObject natSettings = new NATSettingsUtil().getNATSettings();
            if (natSettings.getJSONObject("nat_settings").has("nat_address") && natSettings.getJSONObject("nat_settings").has("nat_https_port")) {
                serverDetailsJSON.put("serverFQDN", natSettings.getJSONObject("nat_settings").getString("nat_address"));
                serverDetailsJSON.put("httpsPort", natSettings.getJSONObject("nat_settings").getInt("nat_https_port"));
            } else {
                serverDetailsJSON.put("serverFQDN", InetAddress.getLocalHost().getCanonicalHostName());
                serverDetailsJSON.put("httpsPort", SyMUtil.getSSLPort());
            }
        } catch (Exception ex) {
            serverDetailsJSON.put("serverFQDN", InetAddress.getLocalHost().getCanonicalHostName());
            serverDetailsJSON.put("httpsPort", SyMUtil.getSSLPort());
        }
        return serverDetailsJSON;
    }

}
