/*
 * Answers domain-browsing requests given as JSON with JSON arrays built from lists of properties.
 * getDomainObjects takes one of three paths: a non-empty "search" hands the whole request to
 * BMPSOMHandler.getADList. Type "100" lists the workgroup computers of domain_name through
 * NetworkResourceFinder. Any other type reads the children of the "guid" distinguished name via
 * ADAccessProvider, and for type "5" that guid is first resolved from the stored domain settings
 * and written back into the request.
 */
package com.me.bmp.agent.handlers;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.discovery.NetworkResourceFinder;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.bmp.server.som.BMPSOMHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.http.HttpException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHandler{
	
	/**
	 * Any exception inside, including the HttpException for an unknown domain and a missing JSON
	 * key, is replaced by one 400 with the domain-not-found message.
	 */
	public Object getDomainObjects(JSONObject request) throws Exception{
		List valueList = new ArrayList();
		Hashtable parentHash = null;
		String type = null;
		try{
			// A request without "type" takes the "5" branch.
			type = request.optString("type", "5");
			// getString throws JSONException when domain_name is absent, which the catch turns
			// into a 400.
			String domainName = request.getString("domain_name");
			String searchParam = request.optString("search", null);
			if(searchParam != null && !searchParam.isEmpty()){
				BMPSOMHandler somHandler = new BMPSOMHandler();
				return somHandler.getADList(request);
			}
			if(type.equals("5")){
				if(domainName != null && !domainName.equals("")) {
					Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
					if(props == null) {
						throw new HttpException(400,I18N.getMsg("bmp.ad.domainNotFound", new Object[0]));
					}
					String ad_domain_name = props.getProperty("AD_DOMAIN_NAME");
					String dc_name = props.getProperty("DC_NAME");			
					String user_name = props.getProperty("USER_NAME");
					String password = props.getProperty("PASSWORD");
					// Writing guid back into the request lets the shared code below read it at
					// request.getString("guid").
					request.put("guid", ADAccessProvider.getInstance().getDomainGUID(domainName, ad_domain_name, dc_name, user_name, password, false,-1));
					request.put("domain_name", domainName);
				}
			}else if(type.equals("100")){//for computers
				parentHash = new Hashtable();
				parentHash.put("name", domainName);
				parentHash.put("objectGUID",domainName + "_DOMAIN_DN");
				parentHash.put("type",type);
				List computerList = null;
				if(domainName != null && !domainName.equals("")){
					// In MSP mode computerList stays null and is passed as is to the JSON
					// conversion.
					if(CustomerInfoUtil.getInstance().isMSP()) {//workgroup computer discovery is not supported for MSP
						parentHash.put("Exception","Discovering WG Computers is not supported!");
					}else {
						// getComputers rewrites the returned list in place before it is converted.
						computerList = NetworkResourceFinder.getInstance().getComputers(domainName);
						getComputers(computerList);
					}
				}
				// Returns here, so type "100" never reaches the guid-based lookup below.
				return JSONUtil.getInstance().convertListToJSONArray(computerList);
			}

			String dnName = request.getString("guid");
			String name = null;
			List computerList = null;
			parentHash = new Hashtable();
			if(dnName != null && !dnName.equals("")){
				// Takes the value of the first RDN: for "OU=Sales,DC=corp,DC=local", dcArr[0] is
				// "OU=Sales", the last "=" is at index 2, and name becomes "Sales".
				String dcArr[] = dnName.split(",");
				int i = dcArr[0].lastIndexOf("=");
				name = dcArr[0].substring(i+1);
			}
			parentHash.put("name", name);
			parentHash.put("objectGUID",dnName);
			parentHash.put("type",type);
			if(valueList.size() > 0){
				parentHash.put("hasChildren",Boolean.TRUE);
			}
			else{
				parentHash.put("hasChildren",Boolean.FALSE);
			}
			if(dnName != null && !dnName.equals("")){
				List listAttr = new ArrayList();
				listAttr.add("name");
				listAttr.add("objectGUID");
				listAttr.add("operatingSystem");
				// All three queries share the attribute list, and dNSHostName is added only for
				// the second one; the result order is the first query's entries, then the third's,
				// then the second's.
				valueList = ADAccessProvider.getInstance().getADObjects(request.getString("domain_name"), 6,dnName, listAttr, 1);
				listAttr.add("dNSHostName");
				computerList = ADAccessProvider.getInstance().getADObjects(request.getString("domain_name"), 1,dnName, listAttr, 1);
				listAttr.remove("dNSHostName");
				List containerList = ADAccessProvider.getInstance().getADObjects(request.getString("domain_name"), 9,dnName, listAttr, 1);
				valueList.addAll(containerList);
				valueList.addAll(computerList);
			}
			else{
				valueList = new ArrayList();
			}
			
		}catch (Exception e){
			throw new HttpException(400,I18N.getMsg("bmp.ad.domainNotFound", new Object[0]));
		}
		return JSONUtil.getInstance().convertListToJSONArray(valueList);
	}
	
	public Object remoteInstallOrRemoveAgent(JSONObject remoteInstallDetails) throws JSONException{
		
		List deviceList = JSONUtil.getInstance().convertLongJSONArrayTOList(remoteInstallDetails.getJSONArray("device_list"));
		String loginName = remoteInstallDetails.getString("LOGIN_NAME");
		Boolean installAgent = remoteInstallDetails.optBoolean("INSTALL", true);
		if(installAgent){
			for(int i =0; i < deviceList.size(); i++){
				Long deviceId = (Long) deviceList.get(i);
			}
		}
		else{
			for(int i =0; i < deviceList.size(); i++){
				Long deviceId = (Long) deviceList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Replaces each element in place with a Properties holding name and objectGUID; for NAME
	 * "PC01" the guid becomes "PC01_COMPUTER_DN". A missing NAME makes setProperty throw
	 * NullPointerException, and a non-Properties element throws ClassCastException.
	 */
	private void getComputers(List computerList) throws DataAccessException, Exception{
		int listSize = computerList.size();
		for(int i=0; i<listSize; i++){
			Properties listElem = (Properties)computerList.get(i);
			String compName = (String)listElem.get("NAME");
			Properties props = new Properties();
			props.setProperty("name", compName);
			props.setProperty("objectGUID", compName + "_COMPUTER_DN");
			computerList.set(i, props);
		}
	}
}
