/*
 * Builds the filter for a table view of the profiles applied to one resource, ANDing conditions
 * taken from the resource_id, profiletype and browser_type request parameters. The criteria are
 * set on the query only if some condition exists, and then the parent setCriteria runs.
 */
package com.me.bmp.viewcontroller.policies.devices;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class DevicesProfilesRetrieverAction extends BSPEmberTableController {
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		
		HttpServletRequest request = viewCtx.getRequest();
		String grpId = request.getParameter("resource_id");
		String profiletype = request.getParameter("profiletype");
		String browser_type = request.getParameter("browser_type");
		Criteria cr = null;
		
		// The resource_id string is matched as is against RecentProfileForResource.RESOURCE_ID; as
		// the first condition, it starts the chain.
		if(grpId != null){
			Criteria cri = new Criteria( new Column("RecentProfileForResource","RESOURCE_ID"), grpId, QueryConstants.EQUAL);
			
			if(cr == null) {
				cr = cri;
			}
			else {cr = cr.and(cri);}
		}
		
		if(profiletype != null){
			
			if(profiletype.equalsIgnoreCase("extension")){ //No I18N
				
				Criteria cri = null;
				// For example, browser_type "ALL", "" or a missing value falls back to an IN match
				// on every type in BSP_EXTENSION_TYPES, while any other value is an exact
				// PROFILE_TYPE match.
				if(browser_type != null && !browser_type.isEmpty() &&!browser_type.equalsIgnoreCase("all")){
					cri = new Criteria( new Column("Profile","PROFILE_TYPE"), browser_type, QueryConstants.EQUAL);
				}
				else {
					cri = new Criteria( new Column("Profile","PROFILE_TYPE"), BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN);
				}
				
				if(cr == null) {
					cr = cri;
				}
				else {cr = cr.and(cri);}

			}else{
			
				// Non-extension listings drop the profile types named in
				// BSP_DEFAULT_PROFILE_EXCLUDE and ignore browser_type.
				Criteria cri = new Criteria( new Column("Profile","PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN);
				
				if(cr == null) {
					cr = cri;
				}
				else {cr = cr.and(cri);}
			}
		}
		// Skipping the call when cr is null keeps any criteria the query already carries.
		if (cr != null ){
			selectQuery.setCriteria(cr);
		}
		
		super.setCriteria(selectQuery, viewCtx);
	}
}
