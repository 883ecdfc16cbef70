/*
 * Builds browser add-on management profiles, saves their settings, reads them back and publishes
 * them as device commands. publishAddOnProfile records the publish, derives the profile folder
 * paths into the input JSON through createAddOnJSONFile, then addManageAddOnCommand builds the
 * payload with getManageAddOnDetails, writes install and remove command files and registers both
 * against the collection. addManageAddOnPayload stages an add-on's rows in the DataObject held
 * under "data_object" and puts "add_on_management_id" and "newAddMore" into the request JSON,
 * which the three policy methods then read. getAddOnSettings reads the same tables back into
 * lower-case keys for display.
 */
package com.me.bmp.server.addonmanagement;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.me.bmp.server.binaries.BinaryHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.sites.SitesHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state; the only mutable static is the shared instance, and every method works
 * on the JSON and DataObject passed in.
 */
public class AddOnManagementHandler {

	/**
	 * File name of the install command, joined to the absolute profile folder both when the
	 * command is registered and when the file is written.
	 */
	private static String installAddOnFile ="InstallProfile.json";
	private static String removeAddOnFile = "RemoveProfile.json";
	/**
	 * Shared instance handed out by getInstance; it is public, so it can also be set directly.
	 */
	public static AddOnManagementHandler addOnHandler =null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static AddOnManagementHandler getInstance(){

		if(addOnHandler==null){

			addOnHandler = new AddOnManagementHandler();
		}

		return addOnHandler;

	}

	/**
	 * Expects COLLECTION_ID, PROFILE_ID, LAST_MODIFIED_BY and CUSTOMER_ID in addOnDetails; the
	 * first three are cast to Long, so a value stored as Integer fails with ClassCastException.
	 */
	public void publishAddOnProfile(JSONObject addOnDetails) throws Exception{

		Long collectionID = null;
		Long profileID = null;
		int platformType = -1;
        	Long modifiedUserID =null;

        collectionID = (Long) addOnDetails.get("COLLECTION_ID");
		profileID = (Long) addOnDetails.get("PROFILE_ID");
		modifiedUserID = (Long) addOnDetails.get("LAST_MODIFIED_BY");
		
		JSONObject profileMap = new JSONObject();
		profileMap.put("PROFILE_ID", profileID);
		profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
		// The profile ID returned here replaces the input one and is the ID linked to the
		// collection on the next line.
		profileID = BSPProfileHandler.addOrUpdateProfile(profileMap);
		BSPProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID,collectionID);
		BSPProfileHandler.addOrUpdateProfileCollectionStatus(collectionID,110);
		// Throws HttpException 424 when no configuration is stored for the profile, so publishing
		// stops before any command file is written.
		getManageAddOnDetails(addOnDetails);
		// Must run before addManageAddOnCommand, which reads the "addon_profile_url" key that this
		// call adds.
		createAddOnJSONFile(addOnDetails);
		addManageAddOnCommand(addOnDetails);
	}

	/**
	 * Writes no file itself; it only puts the profile folder paths into addOnDetails and returns
	 * the same object. For customer C and collection 42 the folder is the client data dir of C,
	 * then bmp, profiles, 42.
	 */
	public JSONObject createAddOnJSONFile(JSONObject addOnDetails) throws Exception{
		
		String bmpProfileDir = BSPMetaDataUtil.getInstance().getClientDataDir(addOnDetails.getLong("CUSTOMER_ID")) + File.separator 
							+ "bmp" + File.separator 
							+ "profiles" + File.separator 
							+ addOnDetails.getLong("COLLECTION_ID");
		
		String bmpProfileRelativeDirPath = BSPMetaDataUtil.getInstance().getClientDataDirRelative(addOnDetails.getLong("CUSTOMER_ID")) + File.separator 
							+ "bmp" + File.separator 
							+ "profiles" + File.separator 
							+ addOnDetails.getLong("COLLECTION_ID");
		// The relative path goes into both "url" and "addon_json_url", while "addon_profile_url"
		// gets the absolute path used for writing files.
		String url = bmpProfileRelativeDirPath;
		String fileName = bmpProfileDir + File.separator + installAddOnFile ;
		addOnDetails.put("url", url);
		
		addOnDetails.put("addon_profile_url", bmpProfileDir);
		addOnDetails.put("addon_json_url", url);
		
	   return addOnDetails;
		
	}
	
	/**
	 * Builds an install and a remove command that carry the same RequestData payload and differ
	 * only in type, UUID and file. For collection 42 the UUIDs are
	 * "InstallAddOnManagement;Collection=42" and "RemoveAddOnManagement;Collection=42".
	 */
	private  void addManageAddOnCommand(JSONObject routerDetails) throws Exception {

		
		DeviceCommand installManageAddOns = new DeviceCommand();
		DeviceCommand removeManageAddOns = new DeviceCommand();
		JSONObject installManageAddOnJSON = new JSONObject();
		JSONObject removeManageAddOnJSON = new JSONObject();
		JSONObject command = new JSONObject();
		JSONObject responseData=new JSONObject();

			// The payload is rebuilt from the stored configuration, so the command files reflect
			// what is saved at publish time.
			responseData.put("PayloadContent", getManageAddOnDetails(routerDetails));
			installManageAddOns.commandType	= "InstallAddOnManagement";
			installManageAddOns.commandFilePath	= routerDetails.getString("addon_profile_url") + File.separator + installAddOnFile;
			installManageAddOns.commandUUID = "InstallAddOnManagement"+";Collection="+routerDetails.getLong("COLLECTION_ID");
			
			removeManageAddOns.commandFilePath	= routerDetails.getString("addon_profile_url") + File.separator + removeAddOnFile;
			removeManageAddOns.commandType		= "RemoveAddOnManagement";
			removeManageAddOns.commandUUID = "RemoveAddOnManagement"+";Collection="+routerDetails.getLong("COLLECTION_ID");
			
		Properties installAddOnProperties = new Properties();
		Properties removeAddOnProperties = new Properties();
		// Receives the install Properties first, then the remove Properties; this list is what
		// gets registered for the collection.
		List metaDataList = new ArrayList();
		
		installAddOnProperties.setProperty("commandUUID", installManageAddOns.commandUUID);
		installAddOnProperties.setProperty("commandType", installManageAddOns.commandType);
		installAddOnProperties.setProperty("commandFilePath", installManageAddOns.commandFilePath);
		installAddOnProperties.setProperty("dynamicVariable", String.valueOf(false));
		metaDataList.add(installAddOnProperties);
		command.put("RequestType", installManageAddOns.commandType);
		command.put("RequestData", responseData);
		installManageAddOnJSON.put("CommandUUID", installManageAddOns.commandUUID);
		installManageAddOnJSON.put("CommandVersion", "1.0");
		installManageAddOnJSON.put("Command", command);
		
		removeAddOnProperties.setProperty("commandUUID", removeManageAddOns.commandUUID);
		removeAddOnProperties.setProperty("commandType", removeManageAddOns.commandType);
		removeAddOnProperties.setProperty("commandFilePath", removeManageAddOns.commandFilePath);
		removeAddOnProperties.setProperty("commandFilePath", removeManageAddOns.commandFilePath);
		removeAddOnProperties.setProperty("dynamicVariable", String.valueOf(false));
		metaDataList.add(removeAddOnProperties);
		removeManageAddOnJSON.put("CommandUUID", removeManageAddOns.commandUUID);
		removeManageAddOnJSON.put("CommandVersion", "1.0");
		// A fresh object is needed because the install JSON still holds the first command object;
		// putting the remove values into that object would change the install file too.
		command   =new JSONObject();
		command.put("RequestType", "RemoveAddOnManagement");
		command.put("RequestData", responseData);
		removeManageAddOnJSON.put("Command", command);
		
		// Files are written to the same absolute paths recorded as commandFilePath, and only then
		// are the commands registered.
		ApiFactoryProvider.getFileAccessAPI().writeFile(routerDetails.getString("addon_profile_url") + File.separator + installAddOnFile,installManageAddOnJSON.toString().getBytes());
		ApiFactoryProvider.getFileAccessAPI().writeFile(routerDetails.getString("addon_profile_url") + File.separator + removeAddOnFile,removeManageAddOnJSON.toString().getBytes());
        BMPCommandRepository.getInstance().addCollectionCommand(routerDetails.getLong("COLLECTION_ID"), metaDataList);

    }
	
	/**
	 * Resolves the latest collection of PROFILE_ID (optLong gives 0 when the key is absent),
	 * merges every configuration DataObject of that collection into one, then builds one payload
	 * object for each AddOnManagement row.
	 */
	private JSONArray getManageAddOnDetails(JSONObject addOnDetails) throws Exception {
		Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(addOnDetails.optLong("PROFILE_ID"));
		List DOList = BMPConfigUtil.getConfigurations(collectionId);
		Iterator<DataObject> DOIterator = DOList.iterator();
		DataObject dO =DataAccess.constructDataObject();
		
		JSONArray payloadArray = new JSONArray();

		while(DOIterator.hasNext()){
			dO.merge(DOIterator.next());
		}
		Row row = null;
		
		// When the merged object has no rows, publishing fails with HTTP 424 instead of sending an
		// empty payload.
		if(dO==null||dO.isEmpty()){
			throw new HttpException(424, "No Settings Saved To be Published");
		}

		//data should be there retrieve all conf of app management;
		Iterator managedAddOnsItr = dO.getRows("AddOnManagement");
		
		while(managedAddOnsItr.hasNext()){
			
			JSONObject addOnPayloadJSON = new JSONObject();
			
			Row addOnManagementRow = (Row) managedAddOnsItr.next();
			
			Long addOnId = (Long) addOnManagementRow.get("ADD_ON_MANAGEMENT_ID");
			
			// These casts need the columns stored as integers; a null value fails here with
			// NullPointerException on unboxing.
			int restrict_addOn = (int) addOnManagementRow.get("RESTRICT_ADD_ON");
			
			int restrict_domain = (int) addOnManagementRow.get("RESTRICT_SITES");
			
			int browser_type = (int) addOnManagementRow.get("BROWSER_TYPE");
			
			// The browser name is looked up from the Browsers table, and the policy branch further
			// down is chosen by that name, not by the number.
			addOnPayloadJSON.put("TargetBrowser", DBUtil.getValueFromDB("Browsers", "BROWSER_ID", browser_type, "BROWSER_NAME"));
			
			// Limits the binaries to those of the current add-on, since the merged object holds
			// the rows of every add-on.
			Criteria binaryCriteria = new Criteria(new Column("AddOnManagementBinaries","ADD_ON_MANAGEMENT_ID"),addOnId,QueryConstants.EQUAL);
			
			//All binaries
			Iterator binariesItr = dO.getRows("AddOnManagementBinaries",binaryCriteria);
			
			JSONArray binaryArray = new JSONArray();
			
			while(binariesItr.hasNext()){
				
				Row binaries = (Row) binariesItr.next();
				JSONObject tempBinary = new JSONObject();
				tempBinary.put("binary_id", binaries.get("BINARY_ID"));
				// getBinaryDetails fills tempBinary, and the "id" it puts there is what the
				// payload lists; a missing "id" makes getString throw.
				new BinaryHandler().getBinaryDetails(tempBinary);
				String id = tempBinary.getString("id");
				binaryArray.put(id);
				
			}
			
			
			// RESTRICT_ADD_ON 1 lists the binaries under Blacklist; any other value, such as 0 or
			// -1, lists them under Whitelist.
			if(restrict_addOn==1){
				addOnPayloadJSON.put("Blacklist", binaryArray);
			}else{
				addOnPayloadJSON.put("Whitelist", binaryArray);
			}
			
		// Domains of every site linked to this add-on are concatenated into one array; a domain
		// shared by two sites appears twice.
		Iterator SitesItr = dO.getRows("ConfigPerAppAddOnSitePermissions", new  Criteria(new Column("ConfigPerAppAddOnSitePermissions", "ADD_ON_MANAGEMENT_ID"), addOnId, QueryConstants.EQUAL));
		JSONArray domains = new JSONArray();
		while(SitesItr.hasNext()){
			Row siteRow = (Row)SitesItr.next();
			Long siteId =(Long)siteRow.get("SITE_ID");
			
			JSONObject jsonTemp = new JSONObject();
			jsonTemp.put("site_id", siteId);
			new SitesHandler().getSiteDetails(jsonTemp);
			
			JSONArray domainsTemp = jsonTemp.getJSONArray("domains");
			
			for(int i=0;i<domainsTemp.length();i++){
				domains.put(domainsTemp.get(i));
			}
		}
			//site based required only is domain restricted
			if(restrict_domain==1&&domains.length()>0){
				// Sent only when RESTRICT_SITES is 1 and at least one domain was collected;
				// otherwise the key is left out completely.
				addOnPayloadJSON.put("BlacklistedDomains", domains);
			}
			
			//execute browser wise different
			
			
			JSONObject policies = new JSONObject();
			
			//Chrome policies
			if(addOnPayloadJSON.getString("TargetBrowser").equalsIgnoreCase("chrome")){
				// Uses the chrome policy row and the ConfiguredAddOnPermissions rows of the
				// current add-on only.
				Iterator itr = dO.getRows("AddOnManagementChromePolicies", new Criteria(new Column("AddOnManagementChromePolicies", "ADD_ON_MANAGEMENT_ID"), addOnId, QueryConstants.EQUAL));
				// Only the first matching policy row is read; without one, the add-on's Policies
				// stays an empty object.
				Row chromePolicyRow = null;
				if(itr.hasNext()){
					chromePolicyRow = (Row)itr.next();
					
					// String.valueOf turns each column into text, so a null column is sent as
					// "null".
					policies.put("AllowFlash", String.valueOf(chromePolicyRow.get("ALLOW_FLASH")));
					policies.put("KeepUserInstalledExtensions", String.valueOf(chromePolicyRow.get("USER_INSTALLED_EXTENSION_REMOVE")));
					
					int restrict_permission = (int) chromePolicyRow.get("RESTRICT_PERMISSIONS");
					
					itr = dO.getRows("ConfiguredAddOnPermissions", new Criteria(new Column("ConfiguredAddOnPermissions", "ADD_ON_MANAGEMENT_ID"), addOnId, QueryConstants.EQUAL));
					JSONArray permissions = new JSONArray();
					while(itr.hasNext()){
						Row confPerm = (Row)itr.next();
						permissions.put(DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS_ID", confPerm.get("PERMISSIONS_ID"), "PERMISSIONS"));
					}
					// RESTRICT_PERMISSIONS 1 sends the permission names as a blacklist and any
					// other value as a whitelist; with no permissions neither key is added.
					if(restrict_permission==1){
						if(permissions.length()>0){
							addOnPayloadJSON.put("BlacklistBasedOnPermissions", permissions);
						}
					}else{
						if(permissions.length()>0){
							addOnPayloadJSON.put("WhitelistBasedOnPermissions", permissions);
						}
					}
					
					
					
					
				}
			}else if(addOnPayloadJSON.getString("TargetBrowser").equalsIgnoreCase("firefox")){
				Iterator itr = dO.getRows("AddOnManagementFirefoxPolicies", new Criteria(new Column("AddOnManagementFirefoxPolicies", "ADD_ON_MANAGEMENT_ID"), addOnId, QueryConstants.EQUAL));
				Row firefoxPolicyRow = null;
				if(itr.hasNext()){
					firefoxPolicyRow = (Row)itr.next();
					// Inverts the add-on restriction: RESTRICT_ADD_ON 1 gives "0", 0 gives "1",
					// and any other value gives "-1".
					policies.put("FFInstallAddons",restrict_addOn == 1?"0":restrict_addOn==0?"1":"-1");
					policies.put("KeepUserInstalledExtensions", String.valueOf(firefoxPolicyRow.get("USER_INSTALLED_EXTENSION_REMOVE")));
				}
			}else{
				//IE
				Iterator itr = dO.getRows("AddOnManagementIEPolicies", new Criteria(new Column("AddOnManagementIEPolicies", "ADD_ON_MANAGEMENT_ID"), addOnId, QueryConstants.EQUAL));
				// Any browser name other than chrome or firefox reaches this branch and reads the
				// IE policy table.
				Row iePolicyRow = null;
				if(itr.hasNext()){
					iePolicyRow = (Row)itr.next();
					policies.put("Enable Browser Extensions", String.valueOf(iePolicyRow.get("ENABLE_BROWSER_EXTENSIONS")));
					policies.put("Restrict ActiveX Install", String.valueOf(iePolicyRow.get("RESTRICT_ACTIVEX_INSTALL")));
					policies.put("Remove Run this time button", String.valueOf(iePolicyRow.get("REMOVE_RUN_THIS_TIME")));
					policies.put("Turn off blocking of outdated ActiveX", String.valueOf(iePolicyRow.get("TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX")));
				}
			}
			
			// Policies is always present, holding only the keys of the one policy row matched for
			// this browser, if any.
			addOnPayloadJSON.put("Policies", policies);
			payloadArray.put(addOnPayloadJSON);
		}
		
		return payloadArray;
	}

	/**
	 * Needs "data_object", CONFIG_DATA_ITEM_ID, BROWSER_TYPE, RESTRICT_ADDONS and RESTRICT_DOMAINS
	 * in requestJSON. Row changes are staged in the DataObject, except removed binaries, which are
	 * deleted from the database at once. The same requestJSON is returned with "newAddMore",
	 * "add_on_management_id" and per-binary "manage_per_app_id" added.
	 */
	public JSONObject addManageAddOnPayload(JSONObject requestJSON) throws Exception{
		
		
		CustomerInfoUtil.getInstance().getCustomerId();
		DataObject dataItemObject = (DataObject)requestJSON.get("data_object");
		dataItemObject.getFirstValue("ConfigData", "CONFIG_DATA_ID");
		
		Object add_on_id = requestJSON.get("CONFIG_DATA_ITEM_ID");
		Boolean isNewAddMore =false;
		// A CONFIG_DATA_ITEM_ID that is still a UniqueValueHolder, not a stored value, marks the
		// add-on as new, so fresh rows are built instead of being read from the DataObject.
		if(add_on_id instanceof UniqueValueHolder){
			isNewAddMore =true;
		}
		
		// Stored in the request so the policy methods can choose between addRow and updateRow.
		requestJSON.put("newAddMore", isNewAddMore);
		
		int browserType = requestJSON.getInt("BROWSER_TYPE");
		
		Row addOnRow = null;
		Row  addOnConfigRelRow = null;
		requestJSON.optBoolean("is_added");
		
		if(isNewAddMore){
			addOnRow=new Row("AddOnManagement");
			addOnConfigRelRow = new Row("AddOnConfigDataItemRel");
		}else{
			addOnRow = dataItemObject.getRow("AddOnManagement");
			addOnConfigRelRow = dataItemObject.getRow("AddOnConfigDataItemRel");
		}
		
		// This ID is stored in the request because the relation, binary, site and policy rows, and
		// the policy methods, all link to the add-on through it.
		requestJSON.put("add_on_management_id", addOnRow.get("ADD_ON_MANAGEMENT_ID"));
		addOnRow.set("RESTRICT_ADD_ON", requestJSON.get("RESTRICT_ADDONS"));
		addOnRow.set("RESTRICT_SITES", requestJSON.get("RESTRICT_DOMAINS"));
		addOnRow.set("BROWSER_TYPE", requestJSON.get("BROWSER_TYPE"));
		
		addOnConfigRelRow.set("ADD_ON_MANAGEMENT_ID", addOnRow.get("ADD_ON_MANAGEMENT_ID"));
		addOnConfigRelRow.set("CONFIG_DATA_ITEM_ID", add_on_id);
		
		if(isNewAddMore){
			dataItemObject.addRow(addOnRow);
			dataItemObject.addRow(addOnConfigRelRow);
		}else{
			dataItemObject.updateRow(addOnRow);
			dataItemObject.updateRow(addOnConfigRelRow);
		}
		
		//Now Settings start
		if(requestJSON.has("ADD_ONS")){
			
			JSONArray addOns = requestJSON.getJSONArray("ADD_ONS");
			
			for(int j=0;j<addOns.length();j++){
				JSONObject addOnDetail = addOns.getJSONObject(j);
				Long id = addOnDetail.getLong("BINARY_ID");

					// This add-on's existing binary row with this BINARY_ID is reused, so a repeated ID
					// in ADD_ONS adds only one row.
					Criteria cr = new Criteria(new Column("AddOnManagementBinaries", "BINARY_ID"), id ,QueryConstants.EQUAL)
							.and(new Criteria(new Column("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID"), requestJSON.get("add_on_management_id"), QueryConstants.EQUAL));
					Row manageBinaryRow = dataItemObject.getRow("AddOnManagementBinaries",cr);
					if(manageBinaryRow==null){
						manageBinaryRow = new Row("AddOnManagementBinaries");
						manageBinaryRow.set("ADD_ON_MANAGEMENT_ID", requestJSON.get("add_on_management_id"));
						manageBinaryRow.set("BINARY_ID", id);
						dataItemObject.addRow(manageBinaryRow);
					}
					// Each incoming entry gets the ID of its binary row, so the caller can match
					// request entries to rows.
					addOnDetail.put("manage_per_app_id", manageBinaryRow.get("ADD_ON_MANAGEMENT_BINARY_ID"));
			}
			
			//delete the binaries that are no longer in the request
			Criteria deleteBinaries = new Criteria(new Column("AddOnManagementBinaries", "BINARY_ID"),JSONUtil.convertJSONArraysJSONKeyValuesToList(addOns, "BINARY_ID").toArray(),QueryConstants.NOT_IN);
			
			// A new add-on has no stored binaries, so deletion is skipped. For an existing one,
			// stored binaries 5, 7, 9 and ADD_ONS 5, 9 delete the row for 7, straight through
			// DataAccess rather than in the staged DataObject.
			if(!isNewAddMore){
				deleteBinaries = deleteBinaries.and(new Criteria(new Column("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID"), requestJSON.get("add_on_management_id"), QueryConstants.EQUAL));
				DataAccess.delete("AddOnManagementBinaries",deleteBinaries);
			}
			
			
			
			
			
			// SITES is read only when ADD_ONS is present as well.
			if(requestJSON.has("SITES")){
				List urlList = new ArrayList();
				JSONArray urls = requestJSON.getJSONArray("SITES");
				for(int i=0;i<urls.length();i++){
					
					Row perAppSiteRow = new Row("ConfigPerAppAddOnSitePermissions");;
					// Any row for this site conflicts. On update, this add-on's own rows are
					// excluded, so only a different add-on holding the same site triggers the 409.
					Criteria webConfigured = new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "SITE_ID"), urls.get(i), QueryConstants.EQUAL);
					if(!isNewAddMore){
						webConfigured = webConfigured.and(new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "ADD_ON_MANAGEMENT_ID"), requestJSON.get("add_on_management_id"), QueryConstants.NOT_EQUAL));//Remove the update scenario data.
					}
					
					perAppSiteRow = dataItemObject.getRow("ConfigPerAppAddOnSitePermissions", webConfigured);
					
					if(perAppSiteRow!=null){
						throw new HttpException(409, "already configured with this webdomain id."+urls.get(i));
					}
					
					// Reaching here means no conflicting row was found. On update, this add-on's own
					// row for the site is reused; otherwise a fresh row is built and takes the addRow path below.
					if(!isNewAddMore){
						perAppSiteRow = dataItemObject.getRow("ConfigPerAppAddOnSitePermissions", new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "SITE_ID"), urls.get(i), QueryConstants.EQUAL).and(new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "ADD_ON_MANAGEMENT_ID"), requestJSON.get("add_on_management_id"), QueryConstants.EQUAL)));
					}
					if(perAppSiteRow==null){
						perAppSiteRow = new Row("ConfigPerAppAddOnSitePermissions");
						perAppSiteRow.set("SITE_ID", urls.get(i));
						perAppSiteRow.set("ADD_ON_MANAGEMENT_ID", requestJSON.get("add_on_management_id"));
					}
					// Collects every requested site so that sites dropped from the request can be
					// removed after the loop.
					urlList.add(urls.get(i));
					
					// A row whose ADD_ON_SITE_PERMISSION_ID is still a UniqueValueHolder has not
					// been stored, so it is added; a row with a stored ID is updated.
					if (perAppSiteRow.get("ADD_ON_SITE_PERMISSION_ID") instanceof UniqueValueHolder) {
						
						dataItemObject.addRow(perAppSiteRow);
					}else{
						dataItemObject.updateRow(perAppSiteRow);
					}
					
					
				}

				Criteria deleteUnConfUrls = new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "SITE_ID"),urlList.toArray(),QueryConstants.NOT_IN);
				
				// On update, requested sites 3 and 8 against staged rows 3, 5 and 8 delete the row
				// for site 5 from the DataObject.
				if(!isNewAddMore){
					deleteUnConfUrls = deleteUnConfUrls.and(new Criteria(new Column("ConfigPerAppAddOnSitePermissions", "ADD_ON_MANAGEMENT_ID"),requestJSON.get("add_on_management_id"), QueryConstants.EQUAL));
					dataItemObject.deleteRows("ConfigPerAppAddOnSitePermissions", deleteUnConfUrls);
				}
				
			}
			
			// 1 = chrome, 3 = IE, 2 = firefox
			if(browserType==1){
				// A BROWSER_TYPE other than 1, 2 or 3 saves no policy row.
				addChromePolicy(requestJSON);
			}else if(browserType==3){
				addIEPolicy(requestJSON);
			}else if(browserType==2){
				addFFPolicy(requestJSON);
			}
			
			
		}
		
			return requestJSON;
		
	}
	
	/**
	 * Reads the PERMISSIONS array and the POLICIES object; getJSONArray and getJSONObject throw
	 * when either is missing. It adds one permission row for each ID not already staged, removes
	 * this add-on's rows for IDs no longer listed, and then writes the Chrome policy row.
	 */
	public void addChromePolicy(JSONObject json) throws JSONException,Exception{
		
		JSONArray permissions = json.getJSONArray("PERMISSIONS");
		DataObject dataItemObject = (DataObject)json.get("data_object");
		
		for(int i=0;i<permissions.length();i++){
			
			Long permissionId = permissions.getLong(i);
			if(permissionId!=null){
			// Because a permission ID that is already staged is not added again, a repeated ID in
			// PERMISSIONS yields only one row.
			Criteria cr = new Criteria(new Column("ConfiguredAddOnPermissions", "PERMISSIONS_ID"), permissionId ,QueryConstants.EQUAL);
			Row permissionRow = dataItemObject.getRow("ConfiguredAddOnPermissions",cr);;
			if(permissionRow==null){
				permissionRow = new Row("ConfiguredAddOnPermissions");
				permissionRow.set("ADD_ON_MANAGEMENT_ID", json.get("add_on_management_id"));
				permissionRow.set("PERMISSIONS_ID", permissionId);
				dataItemObject.addRow(permissionRow);
				
			}
		}
		}
		// With staged permissions 1, 2, 4 and a request of 1, 4, the row for 2 is removed; only
		// rows of this add-on are matched.
		dataItemObject.deleteRows("ConfiguredAddOnPermissions",
				new Criteria(new Column("ConfiguredAddOnPermissions", "PERMISSIONS_ID"),JSONUtil.getInstance().convertLongJSONArrayTOList(permissions).toArray(),QueryConstants.NOT_IN).
				and(new Criteria(new Column("ConfiguredAddOnPermissions", "ADD_ON_MANAGEMENT_ID"),
				json.get("add_on_management_id"),QueryConstants.EQUAL)));
	
		// Takes the first Chrome policy row in the DataObject; when there is none, a new row is
		// built and later added rather than updated.
		Row chromePolicyRow = dataItemObject.getRow("AddOnManagementChromePolicies");
		boolean isNewChromePolicy = chromePolicyRow==null;
		if(chromePolicyRow==null){
			chromePolicyRow = new Row("AddOnManagementChromePolicies");
		}
		

		JSONObject policies = json.getJSONObject("POLICIES");
		chromePolicyRow.set("ADD_ON_MANAGEMENT_ID", json.get("add_on_management_id"));
		chromePolicyRow.set("ALLOW_FLASH", policies.optInt("ALLOW_FLASH",-1));
		// RESTRICT_PERMISSIONS is read from the top level of the request, while the other two
		// values come from POLICIES; any missing value is stored as -1.
		chromePolicyRow.set("RESTRICT_PERMISSIONS", json.optInt("RESTRICT_PERMISSIONS",-1));
		// The request's DISABLE_USER_EXTENSIONS is saved in USER_INSTALLED_EXTENSION_REMOVE, which
		// is published as KeepUserInstalledExtensions.
		chromePolicyRow.set("USER_INSTALLED_EXTENSION_REMOVE",policies.optInt("DISABLE_USER_EXTENSIONS",-1));
		
		
		// The row is added when the add-on is new or no Chrome policy row existed; otherwise the
		// row already in the DataObject is updated.
		if(json.optBoolean("newAddMore", false) || isNewChromePolicy){
			dataItemObject.addRow(chromePolicyRow);
		}else{
			dataItemObject.updateRow(chromePolicyRow);
		}
	}
	
	/**
	 * Unlike the Chrome and Firefox methods, all four POLICIES keys are required here; a missing
	 * one makes get throw JSONException.
	 */
	public void addIEPolicy(JSONObject json) throws JSONException,DataAccessException{
		
		DataObject dataItemObject = (DataObject)json.get("data_object");
		
		Row iePolicyRow = dataItemObject.getRow("AddOnManagementIEPolicies");
		if(iePolicyRow==null){
			iePolicyRow = new Row("AddOnManagementIEPolicies");
		}
		

		JSONObject policies = json.getJSONObject("POLICIES");
		
		iePolicyRow.set("ADD_ON_MANAGEMENT_ID", json.get("add_on_management_id"));
		iePolicyRow.set("ENABLE_BROWSER_EXTENSIONS", policies.get("ENABLE_EXTENSIONS"));
		iePolicyRow.set("RESTRICT_ACTIVEX_INSTALL", policies.get("RESTRICT_ACTIVEX"));
		iePolicyRow.set("REMOVE_RUN_THIS_TIME", policies.get("REMOVE_RUN_THIS_TIME"));
		iePolicyRow.set("TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX",policies.get("TURN_OFF_BLOCKING_OUTDATED_ADDON"));
		
		// Add or update is chosen only by the "newAddMore" flag that addManageAddOnPayload stored.
		if(json.optBoolean("newAddMore", false)){
			dataItemObject.addRow(iePolicyRow);
		}else{
			dataItemObject.updateRow(iePolicyRow);
		}
	}
	
	/**
	 * Saves only the user-extension setting, stored as -1 when DISABLE_USER_EXTENSIONS is absent.
	 */
	public void addFFPolicy(JSONObject json) throws JSONException,DataAccessException{
		
		DataObject dataItemObject = (DataObject)json.get("data_object");
		
		Row ffPolicyRow = dataItemObject.getRow("AddOnManagementFirefoxPolicies");
		if(ffPolicyRow==null){
			ffPolicyRow = new Row("AddOnManagementFirefoxPolicies");
		}
		
		
		JSONObject policies = json.getJSONObject("POLICIES");
		
		ffPolicyRow.set("ADD_ON_MANAGEMENT_ID", json.get("add_on_management_id"));
		ffPolicyRow.set("USER_INSTALLED_EXTENSION_REMOVE", policies.optInt("DISABLE_USER_EXTENSIONS",-1));
		
		if(json.optBoolean("newAddMore", false)){
			dataItemObject.addRow(ffPolicyRow);
		}else{
			dataItemObject.updateRow(ffPolicyRow);
		}
	}
	
	/**
	 * Returns an empty object when "data_object" holds nothing. Otherwise it fills one result for
	 * each relation row, so with several relation rows the later add-on overwrites the earlier
	 * keys.
	 */
	public JSONObject getAddOnSettings(JSONObject addOnDetails) throws Exception{
		
		DataObject dO = (DataObject) addOnDetails.get("data_object");
		
		JSONObject addOnDetailsJSON = new JSONObject();
		
		if(dO==null||dO.isEmpty()){
			
		}else{
			
			//search in the item id rel table and get the addOnId from it
			Iterator confItr = dO.getRows("AddOnConfigDataItemRel");
			
			while(confItr.hasNext()){
				
			Row confDataItemRow = (Row)confItr.next();
			
			// The value read is the add-on's ADD_ON_MANAGEMENT_ID, and it filters every table
			// queried below.
			Long configDataItemId = (Long) confDataItemRow.get("ADD_ON_MANAGEMENT_ID");
			
			Criteria cr = new Criteria(new Column("AddOnManagement", "ADD_ON_MANAGEMENT_ID"),configDataItemId,QueryConstants.EQUAL);
			
			Iterator addOnItr = dO.getRows("AddOnManagement",cr);
			
			if(addOnItr.hasNext()){
				Row addOnRow = (Row)addOnItr.next();
				addOnDetailsJSON.put("restrict_addons", addOnRow.get("RESTRICT_ADD_ON"));
				addOnDetailsJSON.put("restrict_domains", addOnRow.get("RESTRICT_SITES"));
				
				
				//binaries
				Criteria crBinary = new Criteria(new Column("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID"),configDataItemId,QueryConstants.EQUAL);
				
				Iterator addOnBinariesItr = dO.getRows("AddOnManagementBinaries",crBinary);
				
				JSONArray binaryArray = new JSONArray();
				while(addOnBinariesItr.hasNext()){
					Row binaryRow = (Row)addOnBinariesItr.next();
					JSONObject tempBinary = new JSONObject();
					tempBinary.put("binary_id", binaryRow.get("BINARY_ID"));
					new BinaryHandler().getBinaryDetails(tempBinary);
					String id = tempBinary.getString("id");
					binaryArray.put(id);
					
					
				}
				
				addOnDetailsJSON.put("binaries", binaryArray);
				
				//Get SITES
				Iterator SitesItr = dO.getRows("ConfigPerAppAddOnSitePermissions", new  Criteria(new Column("ConfigPerAppAddOnSitePermissions", "ADD_ON_MANAGEMENT_ID"), configDataItemId, QueryConstants.EQUAL));
				
				JSONArray domains = new JSONArray();
				while(SitesItr.hasNext()){
					Row siteRow = (Row) SitesItr.next();
					Long siteId = (Long) siteRow.get("SITE_ID");
					 JSONObject jsonTemp = new JSONObject();
					jsonTemp.put("site_id",siteId);
					// The site type is looked up first because getSitesDetailsOfSiteId receives
					// both site_id and site_type.
					jsonTemp.put("site_type", DBUtil.getValueFromDB("Sites", "SITE_ID", siteId, "SITE_TYPE"));
					JSONObject result = new SitesHandler().getSitesDetailsOfSiteId(jsonTemp);
					domains.put(result);	
				}
				
				addOnDetailsJSON.put("sites", domains);
				
				JSONObject policies = new JSONObject();
				
				//chrome policies
				Iterator chromePolicies = dO.getRows("AddOnManagementChromePolicies",new Criteria(new Column("AddOnManagementChromePolicies", "ADD_ON_MANAGEMENT_ID"),configDataItemId,QueryConstants.EQUAL));
				if(chromePolicies.hasNext()){
					Row chromePolicyRow =(Row)chromePolicies.next();
					
					
					policies.put("allow_flash",chromePolicyRow.get("ALLOW_FLASH"));
					policies.put("disable_user_extensions",chromePolicyRow.get("USER_INSTALLED_EXTENSION_REMOVE"));
					
					// browser_type is inferred from which policy table has a row for this add-on.
					// It is set in the order Chrome 1, IE 3, Firefox 2, so the last table with a
					// row wins, and the key is absent when none has one.
					addOnDetailsJSON.put("browser_type",1);
				}
				
				Iterator perItr = dO.getRows("ConfiguredAddOnPermissions", new Criteria(new Column("ConfiguredAddOnPermissions", "ADD_ON_MANAGEMENT_ID"), configDataItemId, QueryConstants.EQUAL));
				JSONArray permissions = new JSONArray();
				while (perItr.hasNext()) {
					Row confPerm = (Row) perItr.next();
					
					JSONObject temp = new JSONObject();
					Long perId =(Long)confPerm.get("PERMISSIONS_ID");
					// The looked-up name is turned into a message key by string concatenation, so
					// a missing name is looked up as the key "null".
					temp.put("name", I18N.getMsg(DBUtil.getValueFromDB("ExtensionPermissionsExtn", "PERMISSIONS_ID", perId, "PERMISSIONS_NAME")+"", new Object[0]));
					temp.put("id", perId );
					permissions.put(temp);
				}
				if (permissions.length() > 0) {
					addOnDetailsJSON.put("permissions", permissions);
				}
				
				//iePolicies
				Iterator itr = dO.getRows("AddOnManagementIEPolicies", new Criteria(new Column("AddOnManagementIEPolicies", "ADD_ON_MANAGEMENT_ID"), configDataItemId, QueryConstants.EQUAL));
				Row iePolicyRow = null;
				if(itr.hasNext()){
					iePolicyRow = (Row)itr.next();
					policies.put("enable_extension",iePolicyRow.get("ENABLE_BROWSER_EXTENSIONS"));
					policies.put("restrict_activex",iePolicyRow.get("RESTRICT_ACTIVEX_INSTALL"));
					policies.put("remove_run_this_time",iePolicyRow.get("REMOVE_RUN_THIS_TIME"));
					policies.put("turn_off_blocking_outdated_addon",iePolicyRow.get("TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX"));
					addOnDetailsJSON.put("browser_type",3);
				}
				
				//firefoxPolicies
				Iterator itr1 = dO.getRows("AddOnManagementFirefoxPolicies", new Criteria(new Column("AddOnManagementFirefoxPolicies", "ADD_ON_MANAGEMENT_ID"), configDataItemId, QueryConstants.EQUAL));
				Row ffPolicyRow = null;
				if(itr1.hasNext()){
					ffPolicyRow = (Row)itr1.next();
					
					policies.put("disable_user_extensions",ffPolicyRow.get("USER_INSTALLED_EXTENSION_REMOVE"));
					addOnDetailsJSON.put("browser_type",2);
				}
				
				// Policies from every browser table are merged into one object; a Firefox
				// disable_user_extensions value would replace the Chrome one under the same key.
				addOnDetailsJSON.put("policies", policies);
				
				
			}
			
		}
			}
		
		
		return addOnDetailsJSON;
		
	}
	
	

}
