/*
 * Narrows a table view's query to the devices of one custom group, taken from the customGroupId
 * request parameter. For the view whose unique id is BSPCustomgroupcomputers, it also ANDs in
 * BMPCriteria.getDCEnabledCriteria().
 */
package com.me.bmp.viewcontroller.policies.customgroup;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupDevicesRetrieverAction extends BSPEmberTableController{

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		
		HttpServletRequest request = viewCtx.getRequest();
		String grpId = request.getParameter("customGroupId");
		Criteria cri = null;
		if(viewCtx.getUniqueId().equals("BSPCustomgroupcomputers")) {
			cri = BMPCriteria.getDCEnabledCriteria();
		}	
		
		// The group id is passed on as the raw request string, compared for equality with
		// CustomGroup.RESOURCE_ID.
		if(grpId != null){
			Criteria cri1 = new Criteria( new Column("CustomGroup","RESOURCE_ID"), grpId, QueryConstants.EQUAL);
			if(cri == null) {
				cri = cri1;
			}
			else {cri = cri.and(cri1);}
		}
			
		// The query's criteria are set even when cri is still null; the profile controllers skip
		// this call in that case.
		selectQuery.setCriteria(cri);
		super.setCriteria(selectQuery, viewCtx);
	}

}
