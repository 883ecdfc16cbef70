/*
 * Reads and saves the server's NAT address and ports in the DCServerNATInfo table and handles what
 * a change needs afterwards. addOrUpdateNATSettings writes the row, then updateNatListeners
 * decides whether the SSL certificate must be regenerated and whether a restart is needed, and NAT
 * listeners are notified. The resulting status sits in a static field shared by all instances,
 * which getNATSettings reads to add a restart-required message.
 */
package com.me.bmp.server.natsettings;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;
import com.me.mdm.api.error.APIHTTPException;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NATSettingsUtil extends SyMUtil {

    public static Logger logger = Logger.getLogger("BMPServiceLogger");
    
    //stores the status of the on-premise NAT Saving operation
   	private static String natUpdateStatus = null;

   	/**
	   * This method is to get NAT info from DB
	   * @return JSONObject
	   * @throws Exception
	   */
	  public JSONObject getNATSettings() throws Exception {
          JSONObject natInfoJSON = new JSONObject();
	      Connection conn = null;
          DataSet natInfoDS=null;
          try
          {
              SelectQuery squery = new SelectQueryImpl(Table.getTable("DCServerNATInfo"));
              squery.addSelectColumn(Column.getColumn("DCServerNATInfo", "NAT_ADDRESS"));
              squery.addSelectColumn(Column.getColumn("DCServerNATInfo", "NAT_HTTPS_PORT"));
              squery.addSelectColumn(Column.getColumn("DCServerNATInfo", "NAT_NS_PORT"));

              RelationalAPI rapi = RelationalAPI.getInstance();
              conn = rapi.getConnection();
              natInfoDS = rapi.executeQuery(squery, conn);
        	  // Only the first row is read; an empty table makes the method throw BSP_NAT0001,
        	  // after the finally block has closed the data set and connection.
        	  if (natInfoDS !=null && natInfoDS.next())
        	  { 
            	// Address and NS port are returned as strings while the HTTPS port keeps its
            	// stored type.
            	natInfoJSON.put("nat_address",(String.valueOf(natInfoDS.getValue("NAT_ADDRESS"))));
            	natInfoJSON.put("nat_https_port", natInfoDS.getValue("NAT_HTTPS_PORT"));
				natInfoJSON.put("nat_ns_port", (String.valueOf(natInfoDS.getValue("NAT_NS_PORT"))));
        	  }else{
        	        throw new APIHTTPException("BSP_NAT0001", new Object[0]);
        	  }
          }
          finally
		  {
			  new BSPUtil().closeDataSetAndConnection(natInfoDS, conn);
		  }
          // The status stays set until the next save in this process, so each read in between
          // carries the restart message; before any save it is null and nothing is added.
          if (natUpdateStatus != null && natUpdateStatus.equalsIgnoreCase("restart")) {
			  natInfoJSON.put("nat_setting_status", I18N.getMsg("bsp.admin.nat.settings.restart.required.status", new Object[0]));
          }
          return new JSONObject().put("nat_settings",natInfoJSON);
	}  
	  
	/**
	 * This method will add or update the NAT address value in the DB
	 *
	 * @param natJSON contains the provided NAT value.
	 */

	/******************* Handling three cases ************************
	 *
	 * 1. First time setting is added.
	 * 2. Changed NAT address
	 * 3. Changed NAT https port
	 ****************************************************************/

	public JSONObject addOrUpdateNATSettings(JSONObject natJSON) throws Exception {

		// getString and getInt throw JSONException when a key is missing, before any database
		// work.
		String natAddress = natJSON.getString("NAT_ADDRESS");
		int natHttpsPort = natJSON.getInt("NAT_HTTPS_PORT");
		int natNsPort = natJSON.getInt("NAT_NS_PORT");

		Boolean isAddedNew = false;

		SelectQuery squery = new SelectQueryImpl(Table.getTable("DCServerNATInfo"));
		squery.addSelectColumn(new Column("DCServerNATInfo", "NAT_ADDRESS"));
		// Loads the whole table with no criteria; only its first row is read and updated.
		DataObject natDO = BSPUtil.getPersistence().get("DCServerNATInfo", (Criteria) null);

		boolean isNeedAgentRegenerate = false;
		if (!natDO.isEmpty()) {
			Row natRow = natDO.getFirstRow("DCServerNATInfo");

			String oldIP = (String) natRow.get("NAT_ADDRESS");
			Integer oldPort = (Integer) natRow.get("NAT_HTTPS_PORT");
			// Agent regeneration is flagged only when an existing row differs in address ignoring
			// case or in HTTPS port. For example, stored port 8443 and given 9443 sets it; an
			// address differing only in letter case, or a changed NS port alone, does not.
			if (!oldIP.equalsIgnoreCase(natAddress) || oldPort != natHttpsPort) {
				isNeedAgentRegenerate = true;
			}
			natRow.set("NAT_ADDRESS", natAddress);
			natRow.set("NAT_NS_PORT", natNsPort);
			natRow.set("NAT_HTTPS_PORT", natHttpsPort);
			natDO.updateRow(natRow);

			SyMUtil.getPersistence().update(natDO);
		} else {
			Row natRow = new Row("DCServerNATInfo");
			natRow.set("NAT_ADDRESS", natAddress);
			natRow.set("NAT_NS_PORT", natNsPort);
			natRow.set("NAT_HTTPS_PORT", natHttpsPort);
			natDO.addRow(natRow);

			SyMUtil.getPersistence().add(natDO);
			// A first-time save leaves isNeedAgentRegenerate false and is remembered so a failure
			// reports BSP_NAT0002 instead of BSP_NAT0003.
			isAddedNew = true;
		}

		//This should be called after the above DB operation.
		NATObject natObj = new NATObject();
		natObj.givenNATAddress = natAddress;
		natObj.isRegenerateRequired = isNeedAgentRegenerate;
		natObj.isSecondaryMismatch = isSecondaryIPMismatchWithNatAddress(natObj.givenNATAddress);

		natUpdateStatus = updateNatListeners(natObj);
		natObj.statusOnSavingNATdetails = natUpdateStatus;

		// Listeners are notified before the status is examined, so they run even when the status
		// is failed and the method then throws.
		NATHandler.getInstance().invokeNATChangedListeners(natObj);

		JSONObject respJSON = new JSONObject();
		// "success" and "restart" return normally. "failed" gives BSP_NAT0002 for a new row and
		// BSP_NAT0003 for an update. Any other status throws a plain Exception.
		switch (natUpdateStatus) {
			case "restart":
			case "success":
				return respJSON;
			case "failed":
				throw isAddedNew ? new APIHTTPException("BSP_NAT0002", new Object[0]) : new APIHTTPException("BSP_NAT0003", new Object[0]);
			default:
				throw new Exception();
		}
	}

	private String updateNatListeners(NATObject natObj) {
		String status = "success";
		try {
			boolean needCertificateRegenerate = false;
			// With a third-party certificate installed the hostname check is skipped, no
			// certificate is generated and the status stays success.
			Boolean isThridParty = SSLCertificateUtil.getInstance().isThirdPartySSLInstalled();

			//Check for third party certificate and hostname
			if (!isThridParty) {

				Boolean isValid = SSLCertificateUtil.getInstance().checkHostNameValidWithSSL(natObj.givenNATAddress);
				if (!isValid) {
					needCertificateRegenerate = true;
				}
				// Restart is required only when the NAT address or port changed and the current
				// certificate does not fit the new address; on a first save, or an unchanged
				// address with an unfit certificate, the certificate is still regenerated but the
				// status stays success.
				if (natObj.isRegenerateRequired && needCertificateRegenerate) {
					//if nat changed, restart needed.
					status = "restart";
				}
			}

			if (needCertificateRegenerate) {
				com.me.devicemanagement.onpremise.server.certificate.SSLCertificateUtil.getInstance().checkAndGenerateServerCertificate(natObj.givenNATAddress);
			}
		} catch (Exception e) {
			// Any exception in the checks or in certificate generation turns the status into
			// failed, which the caller maps to an API error.
			status = "failed";
			logger.log(Level.WARNING, "Exception while saving NAT Settings", e);
		}
		return status;
	}

	public boolean isSecondaryIPMismatchWithNatAddress(String natAddress) throws Exception {
		Properties dcserverinfo = SyMUtil.getDCServerInfo();
		String secondaryIP = dcserverinfo.getProperty("SERVER_SEC_IPADDR");

		// A null stored secondary address counts as a mismatch, since equalsIgnoreCase returns
		// false for null.
		if(!natAddress.equalsIgnoreCase(secondaryIP))
			return true;
		return false;
	}


}
