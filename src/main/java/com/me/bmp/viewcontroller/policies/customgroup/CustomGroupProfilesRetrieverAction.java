/*
 * Builds the filter for a table view of profiles tied to one custom group. The request parameters
 * customGroupId, profiletype and browser_type each add a condition, and the conditions are ANDed
 * together. The result replaces the query's criteria only when at least one condition was built,
 * and then the parent controller's setCriteria runs.
 */
package com.me.bmp.viewcontroller.policies.customgroup;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupProfilesRetrieverAction extends BSPEmberTableController {
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		
		HttpServletRequest request = viewCtx.getRequest();
		String grpId = request.getParameter("customGroupId");
		String profiletype = request.getParameter("profiletype");
		String browser_type = request.getParameter("browser_type");
		Criteria cr = null;
		
		// cr is always null at this point, so the group condition starts the chain.
		if(grpId != null){
			Criteria cri = new Criteria( new Column("RecentProfileForGroup","GROUP_ID"), grpId, QueryConstants.EQUAL);
			
			if(cr == null) {
				cr = cri;
			}
			else {cr = cr.and(cri);}
		}
		
		if(profiletype != null){
			
			if(profiletype.equalsIgnoreCase("extension")){ //No I18N
				
				Criteria cri = null;
				// A browser_type that is not empty and not "all" (in any case) must match
				// PROFILE_TYPE exactly; otherwise any type in
				// BMPProfileConstant.BSP_EXTENSION_TYPES matches.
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
			
				// Any profiletype other than extension, compared ignoring case, excludes the types
				// in BSP_DEFAULT_PROFILE_EXCLUDE, and browser_type is then ignored.
				Criteria cri = new Criteria( new Column("Profile","PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN);
				
				if(cr == null) {
					cr = cri;
				}
				else {cr = cr.and(cri);}
			}
		}
		
		// With none of the parameters present, whatever criteria the query already holds are left
		// as they are.
		if (cr != null ){
			selectQuery.setCriteria(cr);
		}
		super.setCriteria(selectQuery, viewCtx);
	}
}
