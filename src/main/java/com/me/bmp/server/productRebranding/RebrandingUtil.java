/*
 * Reads and saves the web console's rebranding settings: the product home URL and a custom logo.
 * Both are kept as SyM parameters (HOME_URL and IS_REBRANDED), and the logo file is copied to a
 * fixed path under the client data directory. getRebrandingDetails reports the logo path and URL
 * to show, and saveRebrandingDetails either restores the defaults or stores a new URL and logo and
 * then writes an event log entry.
 */
package com.me.bmp.server.productRebranding;

import com.adventnet.i18n.I18N;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.mdm.files.upload.FileUploadManager;
import com.me.mdm.http.HttpException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RebrandingUtil {

	private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

	private static final String DEFAULT_LOGO_PATH = "/public/BSP.svg";
	private static final String WEB_URL = "WEBURL";
	private static final String REBRANDIMAGEID = "REBRANDIMAGEID";

	/**
	 * Static but set only by the constructor, so getReBrandedImagePath returns an empty string
	 * until an instance has been created.
	 */
	private static String reBrandedImagePath = "";
	/**
	 * Web path of the copied logo as served to the console, as opposed to its file system location
	 * in reBrandedImagePath.
	 */
	private static String reBrandedImageDistributionPath = "/images/rebrandedLogo.png";

	public RebrandingUtil() {
		reBrandedImagePath = BSPMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+"bsp"+File.separator+"images"+File.separator+"rebrandedLogo.png";
	}

	public static String getReBrandedImagePath() {
		return reBrandedImagePath;
	}

	public JSONObject getRebrandingDetails(JSONObject requestJSON) {
		JSONObject responseJSON;
		try{
			responseJSON = new JSONObject();
			responseJSON.put("logoPath",getRebrandLogoPathForWebConsole());
			responseJSON.put("webURL",getProductWebURL());
		}catch (JSONException e){
			throw new HttpException(500, "Error Occurred while getting reBranding details.");
		}
		return responseJSON;
	}

	/**
	 * A TYPE of default, in any case, returns before the try block: IS_REBRANDED becomes false and
	 * HOME_URL is set back to the product's configured webURL, with no event log entry.
	 */
	public JSONObject saveRebrandingDetails(JSONObject requestJSON) throws Exception{

		JSONObject reBrandJSON = requestJSON.optJSONObject("msg_body");
		if(reBrandJSON.has("TYPE") && reBrandJSON.getString("TYPE").equalsIgnoreCase("default")){
			SyMUtil.updateSyMParameter("IS_REBRANDED","false");
			SyMUtil.updateSyMParameter("HOME_URL",ProductUrlLoader.getInstance().getValue("webURL"));
			return new JSONObject().put("statusMessage","Successfully restored the webURL and Product Logo");
		}
		JSONObject responseJSON;
		try{
			responseJSON = new JSONObject();
			if(reBrandJSON.has(WEB_URL)){
				String webUrl = reBrandJSON.getString(WEB_URL);
				if(webUrl != null) {
					if(!webUrl.equals("")){
						webUrl = ((!webUrl.startsWith("http://")) && (!webUrl.startsWith("https://"))) ? "http://"+webUrl : webUrl;
					}
					SyMUtil.updateSyMParameter("HOME_URL",webUrl);
					logger.log(Level.INFO,"Url updated is -- "+ webUrl);
				}
			}
			if(reBrandJSON.has(REBRANDIMAGEID)){
				if(reBrandJSON.get(REBRANDIMAGEID) != null){
					try{
						// The upload ID is turned into a string to look up the uploaded file's
						// path via FileUploadManager.
						String imagePath = FileUploadManager.getFilePath(new JSONObject().put("file_id",reBrandJSON.get(REBRANDIMAGEID)+"")).getString("file_path");
						FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
						// Any previous logo is deleted before the copy, so a failed copy leaves no
						// logo and IS_REBRANDED is set to false.
						if(fileAccessAPI.isFileExists(reBrandedImagePath)){
							fileAccessAPI.deleteFile(reBrandedImagePath);
						}
						if(fileAccessAPI.copyFile(imagePath,reBrandedImagePath)){
							SyMUtil.updateSyMParameter("IS_REBRANDED","true");
						} else {
							SyMUtil.updateSyMParameter("IS_REBRANDED","false");
							throw new Exception("Unable to copy the rebranded logo");
						}
					}catch(JSONException ex){
						logger.log(Level.SEVERE,"Exception occurred while updating the rebrand image URL in symparams table",ex);
						throw ex;
					}
				}
			}
			// Event 50301 records the change together with the customer and the logged-in user; it
			// is written only after the URL and logo steps succeed.
			JSONObject logEntryJSON = new JSONObject();
			logEntryJSON.put("event_id",50301);
			logEntryJSON.put("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
			logEntryJSON.put("remarks", I18N.getMsg("bmp.admin.rebrandingSuccess", new Object[0]));
			logEntryJSON.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));
			BMPEventLogHandler.getInstance().BMPEventLogEntry(logEntryJSON);
			responseJSON.put("statusMessage", I18N.getMsg("bmp.admin.rebrandingSuccess", new Object[0]));

		}catch (Exception ex){
			// Every failure in the block, including the rethrown JSONException and the copy
			// failure, becomes an HTTP 500 whose message is the localized error text followed by
			// the cause's message.
			throw new HttpException(500, I18N.getMsg("bmp.admin.rebrandingError", new Object[0]) + ex.getMessage());
		}
		return responseJSON;
	}

	private String getProductWebURL(){
		// Appending an empty string turns the stored parameter or the configured webURL into a
		// String.
		return SyMUtil.getSyMParameter("HOME_URL") != null ? SyMUtil.getSyMParameter("HOME_URL")+"" :  ProductUrlLoader.getInstance().getValue("webURL")+"";
	}

	private static String getRebrandLogoPathForWebConsole(){
		if(SyMUtil.getSyMParameter("IS_REBRANDED") != null && ((SyMUtil.getSyMParameter("IS_REBRANDED")+"").equalsIgnoreCase("true"))){
			// The current time is added as a query string, for example
			// /images/rebrandedLogo.png?1700000000000, so each response gives a different URL and
			// a newly saved logo is not served from a cached copy.
			return reBrandedImageDistributionPath +"?"+ System.currentTimeMillis();
		}
		else{
			return DEFAULT_LOGO_PATH;
		}
	}

}
