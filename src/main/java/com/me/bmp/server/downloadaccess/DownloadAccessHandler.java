/*
 * Publishes a download access profile for one collection. publish updates the profile, links it to
 * the collection as most recently published and sets the collection status to 110.
 * getDownloadAccessDetails then adds the saved permission and site names to the same JSON object.
 * generateJSONForTheData adds the collection folder paths and writes the allow or block list file.
 * addDownloadAccessCommand writes the install and remove command files and registers them. Because
 * each step adds keys to one shared object, the steps must run in this order: the command step
 * reads collection_path and relative_path from the file step.
 */
package com.me.bmp.server.downloadaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.config.ProfileHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.sites.SitesHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Class to publish Download Access details
 */
public class DownloadAccessHandler {
	Logger logger = Logger.getLogger("BMPConfigurationLogger");

	/** method to generate Download access file
	 * @param json
	 * @return
	 */
	public JSONObject generateJSONForTheData(JSONObject json){
		// Errors are logged and rethrown as COM0004, so the caller does not go on without the
		// file.
		try
		{
		// For example, collection 42 gives <client data dir>/bmp/profiles/42. The relative form
		// below uses the same layout and ends up in the install command's request data.
		String abspath = BSPMetaDataUtil.getInstance().getClientDataDir(json.getLong("CUSTOMER_ID"))
				+ File.separator + "bmp"
				+ File.separator + "profiles"
				+ File.separator + json.getLong("COLLECTION_ID");
		String relPath = BSPMetaDataUtil.getInstance().getClientDataDirRelative(json.getLong("CUSTOMER_ID"))
				+ File.separator + "bmp"
				+ File.separator + "profiles"
				+ File.separator + json.getLong("COLLECTION_ID");
		// These are stored back into the caller's object; addDownloadAccessCommand reads
		// collection_path and relative_path from it.
		json.put("collection_path", abspath);
		json.put("relative_path", relPath);
		String FilePath = abspath + File.separator + DownloadAccessConstants.DOWN_JSON;
		json.put("filepath", FilePath);
		JSONArray jsonarray = new JSONArray();
		jsonarray = json.getJSONArray(DownloadAccessConstants.DETAILS);
		JSONObject jsonobject = new JSONObject();
		JSONArray jsarr = new JSONArray();
		// Only each site's name is kept, in the same order; site_id is dropped from the file.
		for(int i = 0; i < jsonarray.length(); i++)
		{
			jsonobject = jsonarray.getJSONObject(i);
			jsarr.put(i,jsonobject.get("name"));
		}
		JSONObject jsobj = new JSONObject();
		// Permission 0 writes a block list and any other value writes an allow list, never both.
		// For example, permission 0 with names [n1, n2] writes
		// {"urlsToBlockDownloadFrom":["n1","n2"]}. getLong throws when no permission was set, and
		// that exception is rethrown as COM0004.
		if(json.getLong(DownloadAccessConstants.PERMISSION) == 0)
		{
			jsobj.put(DownloadAccessConstants.URLBLOCK, jsarr);
		}
		else
		{
			jsobj.put(DownloadAccessConstants.URLALLOW, jsarr);
		}
		// String.getBytes() uses the platform default charset.
		ApiFactoryProvider.getFileAccessAPI().writeFile(FilePath, jsobj.toString().getBytes());
	}
	catch (Exception e) {
		logger.log(Level.SEVERE, null, e);
		throw new APIHTTPException("COM0004", new Object[]{e});
	}

	return json;
	}

	/** 
	 * Marks the profile collection as published, writes the download access file and adds the commands
	 * @param json
	 * @return
	 */
	public JSONObject publish(JSONObject json){
		Long collectionID = null;
		Long profileID = null;
		int platformType = -1;
		Long modifiedUserID = null;
		try{
			// The casts need Long objects under these keys.
			collectionID = (Long)json.get("COLLECTION_ID");
			profileID = (Long)json.get("PROFILE_ID");
			modifiedUserID = (Long)json.get("LAST_MODIFIED_BY");
			JSONObject profileMap = new JSONObject();
			profileMap.put("PROFILE_ID", profileID);
			profileMap.put("LAST_MODIFIED_BY", modifiedUserID);
			// The id returned by addOrUpdateProfile replaces the incoming one and is the one
			// linked to the collection.
			profileID = ProfileHandler.addOrUpdateProfile(profileMap);
			ProfileHandler.addOrUpdateRecentPublishedProfileToCollection(profileID, collectionID);
			ProfileHandler.addOrUpdateProfileCollectionStatus(collectionID, 110);
			// getDownloadAccessDetails returns the same object it was given, so the paths added by
			// the file step are visible to addDownloadAccessCommand on the next line. Any
			// exception here is wrapped as COM0004, including the 424 for empty settings.
			generateJSONForTheData(getDownloadAccessDetails(json));
			addDownloadAccessCommand(json);
			return json;
		}
		catch (Exception ex){
			logger.log(Level.SEVERE, "--", ex);
			throw new APIHTTPException("COM0004", new Object[]{ex});
		}
	}

	/**
	 * 
	 * @param downloadaccessDetails
	 * @return
	 * @throws Exception
	 */
	public JSONObject getDownloadAccessDetails(JSONObject downloadaccessDetails)  throws Exception{
		
		// The recent collection is looked up again from PROFILE_ID, not taken from COLLECTION_ID;
		// optLong gives 0 when the key is absent.
		Long collectionId = ProfileHandler.getRecentProfileCollectionID(downloadaccessDetails.optLong("PROFILE_ID"));
		List DOList = BMPConfigUtil.getConfigurations(collectionId); // configurations list
		Iterator<DataObject> DOIterator = DOList.iterator();
		DataObject dO = DataAccess.constructDataObject();
		// All configuration DataObjects are merged into one, so rows from every configuration can
		// be read together below.
		while (DOIterator.hasNext()) {
			dO.merge(DOIterator.next());
		}
		Row row=null;
		
		
		// An empty merge means nothing was saved, so publishing stops with 424.
		if (dO == null || dO.isEmpty()) {
			throw new APIHTTPException(424, "No Settings Saved To be Published", new Object[0]);
		}
		
		Iterator downaccessItr = dO.getRows("DownloadAccessConfigRel");
		Set siteSet = new HashSet();
		// Only the first DownloadAccessConfigRel row is used. With no such row, siteSet stays
		// empty and neither permission nor site groups are set.
		if(downaccessItr.hasNext())
		{
			Row configRow = (Row)downaccessItr.next();
			JSONObject siteRequestJSON = new JSONObject();
			
			Criteria cr = new Criteria(new Column("DownloadAccessSiteRelation", "DOWNLOAD_ACCESS_ID"),configRow.get("DOWNLOAD_ACCESS_ID"),0);
			siteRequestJSON.put("table_name", "DownloadAccessSiteRelation");
			siteRequestJSON.put("column_name", "SITE_ID");
			siteRequestJSON.put("criteria", cr);
			JSONArray sitesArray = new SitesHandler().getAllSiteIdsFromTable(siteRequestJSON);
			siteSet.addAll(JSONUtil.getInstance().convertJSONArrayTOList(sitesArray));
			
			downloadaccessDetails.put(DownloadAccessConstants.PERMISSION,
					configRow.get("DOWNLOAD_PERMISSION"));
			// getJSONArray throws if SitesHandler leaves no site_group_ids in the request object.
			downloadaccessDetails.put(DownloadAccessConstants.SITEGROUP,
					siteRequestJSON.getJSONArray("site_group_ids"));
			
		}
		// The WebDomains rows are selected by a criteria built over the collected site ids. Each
		// row yields a name and site_id pair for DETAILS.
		Iterator sitesItr = DataAccess.get("WebDomains",
				new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), siteSet.toArray(), 8)).getRows("WebDomains");
		JSONArray siteDataArray = new JSONArray();
		while(sitesItr.hasNext()){
			JSONObject temp = new JSONObject();
			Row rw = (Row)sitesItr.next();
			temp.put("name", rw.get("WEB_DOMAIN_NAME"));
			temp.put("site_id", rw.get("WEB_DOMAIN_ID"));
			siteDataArray.put(temp);
		}
		downloadaccessDetails.put(DownloadAccessConstants.DETAILS, siteDataArray);
		return downloadaccessDetails;
	}

	/**
	 * Writes the install and remove command files and adds them to the collection
	 * @param jsonObject
	 * @throws Exception 
	 */
	private void addDownloadAccessCommand(JSONObject jsonObject) throws Exception {
		DeviceCommand InstallCommand = new DeviceCommand();
		DeviceCommand RemoveCommand = new DeviceCommand();
		JSONObject installBrowserRouter = new JSONObject();
		JSONObject removeBrowserRouter = new JSONObject();
		JSONObject command = new JSONObject();
		JSONObject responseData = new JSONObject();
		
		InstallCommand.commandType = DownloadAccessConstants.INSTALL;	
		// The device is given the relative path of the list file. For example, relative_path R
		// gives R/download_access.json.
		responseData.put(DownloadAccessConstants.URLFILTER, jsonObject.getString("relative_path")+File.separator+DownloadAccessConstants.DOWN_JSON);
		InstallCommand.commandFilePath = jsonObject.getString("collection_path")+File.separator+DownloadAccessConstants.INSTALL_JSON;
		// For example, collection 42 gives the UUID "InstallDownloadsFilter;Collection=42"; the
		// remove UUID follows the same pattern.
		InstallCommand.commandUUID = DownloadAccessConstants.INSTALL+";Collection="+jsonObject.getLong("COLLECTION_ID");
		
		RemoveCommand.commandFilePath = jsonObject.getString("collection_path")+File.separator+DownloadAccessConstants.REMOVE_JSON;
		RemoveCommand.commandType = DownloadAccessConstants.REMOVE;
		RemoveCommand.commandUUID = DownloadAccessConstants.REMOVE+";Collection="+jsonObject.getLong("COLLECTION_ID");
		// One Properties per command goes into metaDataList, install first and then remove; this
		// list is what gets registered with the collection.
		Properties InstallProperties = new Properties();
		Properties UnInstallProperties = new Properties();
		List metaDataList = new ArrayList();
		InstallProperties.setProperty("commandUUID", InstallCommand.commandUUID);
		InstallProperties.setProperty("commandType", InstallCommand.commandType);
		InstallProperties.setProperty("commandFilePath", InstallCommand.commandFilePath);
		InstallProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
		metaDataList.add(InstallProperties); 
		
		command.put("RequestType", DownloadAccessConstants.INSTALL);
		command.put("RequestData", responseData);
		installBrowserRouter.put("CommandUUID", InstallCommand.commandUUID);
		installBrowserRouter.put("CommandVersion", "1.0");
		installBrowserRouter.put("Command", command);

		UnInstallProperties.setProperty("commandUUID", RemoveCommand.commandUUID);
		UnInstallProperties.setProperty("commandType", RemoveCommand.commandType);
		UnInstallProperties.setProperty("commandFilePath", RemoveCommand.commandFilePath);
		UnInstallProperties.setProperty("dynamicVariable", String.valueOf(Boolean.FALSE));
		metaDataList.add(UnInstallProperties); 
		removeBrowserRouter.put("CommandUUID", RemoveCommand.commandUUID);
		removeBrowserRouter.put("CommandVersion", "1.0");
		// A fresh object is used so the remove command does not share the install command's
		// RequestData; remove carries only its RequestType.
		command=new JSONObject();
		command.put("RequestType", DownloadAccessConstants.REMOVE);
		removeBrowserRouter.put("Command", command);
		// These paths match each command's commandFilePath, so the registered metadata points at
		// the files written here.
		ApiFactoryProvider.getFileAccessAPI().writeFile(jsonObject.getString("collection_path")+File.separator+DownloadAccessConstants.INSTALL_JSON,installBrowserRouter.toString().getBytes());
		ApiFactoryProvider.getFileAccessAPI().writeFile(jsonObject.getString("collection_path")+File.separator+DownloadAccessConstants.REMOVE_JSON,removeBrowserRouter.toString().getBytes());
		BMPCommandRepository.getInstance().addCollectionCommand(jsonObject.getLong("COLLECTION_ID"),metaDataList);
	}

}
