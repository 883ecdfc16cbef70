/*
 * Publishes a download access profile. publishProfile reads profile_id from
 * msg_header.resource_identifier and checks that the profile exists. It refuses with 409 when the
 * profile's most recent collection already has status 110. It then builds one JSON holding
 * customer, collection, profile, platform, modifier and profile details, and accepts only
 * PROFILE_TYPE 64005. That JSON is passed to DownloadAccessHandler.publish, which does the
 * database updates and file writes.
 */
package com.me.bmp.server.downloadaccess;

import com.adventnet.sym.server.mdm.config.ProfileHandler;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class to publish Download access details (Inherits Bsp Profile Class)
 */

public class DownloadAccessFacade extends BSPProfileFacade {

	Logger logger = Logger.getLogger("BMPConfigurationLogger");

	/**
	 * This method is used to publish the Download Access Details
	 * 
	 * @param dummyobj
	 *            Input Json Object
	 * @throws Exception
	 */
	@Override
	public void publishProfile(JSONObject dummyobj) throws JSONException,
	Exception {
		Long profileid = dummyobj.getJSONObject("msg_header")
				.getJSONObject("resource_identifier").getLong("profile_id");

		// The inherited check takes a set of ids, so the single id is wrapped in a one-element
		// set.
		validateIfProfileFound(new HashSet(Arrays.asList(profileid)));

		Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

		JSONObject ebj = new JSONObject();
		ebj.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
		// The most recent collection is the one whose status decides the 409 below, and whose id
		// is handed to the handler.
		Long coll_id = ProfileHandler.getRecentProfileCollectionID(profileid);
		int status = (Integer) DBUtil.getValueFromDB(
				"CollectionStatus", "COLLECTION_ID", coll_id,
				"PROFILE_COLLECTION_STATUS");
		// 110 marks a collection that is already published
		if (status == 110) {
			throw new APIHTTPException(
					409, "Profile already published.", new Object[0]);
		} else {
			ebj.put("COLLECTION_ID", coll_id);
		}

		ebj.put("PROFILE_ID", profileid);
		ebj.put("PLATFORM_TYPE", new ProfileUtil().getPlatformType(profileid));
		ebj.put("APP_CONFIG", false);
		// A login id is not required; a missing one falls back to 1 before being turned into the
		// user id stored as LAST_MODIFIED_BY.
		if (loginId == null) {
			loginId = 1L;
		}
		ebj.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
		ebj.put(DownloadAccessConstants.DOWNLOAD_DETAIL, getProfile(dummyobj));
		// The type check runs only after the profile details are fetched, but before the handler
		// is called, so a mismatch throws BSP_COM0021 before any status change or file write.
		if (ebj.getJSONObject(
				DownloadAccessConstants.DOWNLOAD_DETAIL).getLong(
						"PROFILE_TYPE") != 64005L) {
			logger.log(Level.INFO, "Profile Type Mismatch");
			throw new APIHTTPException(
					"BSP_COM0021", new Object[0]);
		}
		// The handler reads COLLECTION_ID, PROFILE_ID, LAST_MODIFIED_BY and CUSTOMER_ID from this
		// object.
		new DownloadAccessHandler().publish(ebj);
	}

}
