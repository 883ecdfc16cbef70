/*
 * Builds the filter for the inventory scan-status table from request parameters, then hands the
 * query to the base Ember table controller. It starts from a resource-ID condition and ANDs on
 * optional scan-status, domain, last-contact and last-scan conditions plus the managed-resource
 * criteria. The two time filters come from BSPDeviceFacade.getInBetweenTime, which turns a
 * parameter into bounds and a comparator.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.device.BSPDeviceFacade;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InvScanTableRetrieverAction extends BSPEmberTableController {

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		
		
		HttpServletRequest request = viewCtx.getRequest();
		String domain=request.getParameter("Domain");
		String scanstatus=request.getParameter("scanstatus");
		
		String not_contacted_computers=request.getParameter("not_contacted_computers");
		String not_scanned_computers=request.getParameter("not_scanned_computers");

		// Seeds a non-null Criteria so that each optional filter below can be ANDed on without
		// null checks.
		Criteria commonCri=new Criteria(new Column("Resource","RESOURCE_ID"),0,QueryConstants.GREATER_THAN);
		
		// The scan status is compared with REMARKS as an exact value. A missing value or exactly
		// "all" in lower case skips this filter.
		if(scanstatus!=null&&!scanstatus.equals("all")){
			Criteria cri1=new Criteria(new Column("BSPInvClientScanStatus","REMARKS"),scanstatus,QueryConstants.EQUAL);
			
			commonCri=commonCri.and(cri1);
			
		}
		if(domain != null && !domain.equals("all")) {
			Criteria cri2=new Criteria(new Column("Resource","DOMAIN_NETBIOS_NAME"),domain,QueryConstants.EQUAL, false);
			
			commonCri=commonCri.and(cri2);
		}
		
		if(not_contacted_computers!=null&&!not_contacted_computers.equals("all")){
			JSONObject temp = new JSONObject();
			Criteria contactCriteria=null;
			try{
				temp = new BSPDeviceFacade().getInBetweenTime(not_contacted_computers);
				// A nonzero "second" selects a two-bound condition on toDate and fromDate.
				// Otherwise only toDate is used. In both cases the comparator comes from the same
				// JSON.
				if(temp.getInt("second")!=0){
					contactCriteria= new Criteria(new Column("ManagedResourceBsp","LAST_ACCESS_TIME"), new Long[]{(Long) temp.getJSONObject("interval").get("toDate"),(Long) temp.getJSONObject("interval").get("fromDate")},temp.getInt("comparator"));
				}else{
					contactCriteria= new Criteria(new Column("ManagedResourceBsp","LAST_ACCESS_TIME"),(Long) temp.getJSONObject("interval").get("toDate"),temp.getInt("comparator"));

				}
				commonCri=commonCri.and(contactCriteria);
			}
			catch(JSONException ex){
				// On a JSON error the contact-time filter is dropped and the query continues
				// without it.
				Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in adding contact time criteria", ex);
			}

		}
		
		if(not_scanned_computers!=null&&!not_scanned_computers.equals("all")) {
			JSONObject temp = new JSONObject();
			Criteria scanCriteria=null;
			try{
				temp = new BSPDeviceFacade().getInBetweenTime(not_scanned_computers);
				// Rows whose LAST_SUCCESSFUL_SCAN equals -1 are excluded before the time bound is
				// ANDed on.
				scanCriteria= new Criteria(new Column("BSPInvClientScanStatus","LAST_SUCCESSFUL_SCAN"),new Long(-1),QueryConstants.NOT_EQUAL);
				if(temp.getInt("second")!=0){
				
					scanCriteria=scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus","LAST_SUCCESSFUL_SCAN"), new Long[]{(Long) temp.getJSONObject("interval").get("toDate"),(Long) temp.getJSONObject("interval").get("fromDate")},temp.getInt("comparator")));
				}else{
					scanCriteria=scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus","LAST_SUCCESSFUL_SCAN"),(Long) temp.getJSONObject("interval").get("toDate"),temp.getInt("comparator")));
	
				}
				commonCri=commonCri.and(scanCriteria);
			}
			catch(JSONException ex){
				Logger.getLogger("BMPInventoryLogger").log(Level.INFO, "Exception in adding scan time criteria", ex);
			}
		}
				
		Criteria cri3=BMPCriteria.getManagedCriteria();
		commonCri=commonCri.and(cri3);

		Criteria cri4=BMPCriteria.getManagedCriteria();
		commonCri=commonCri.and(cri4);

		
		// The combined criteria are set before delegating, so the base controller receives the
		// query with these conditions already in place.
		selectQuery.setCriteria(commonCri);
		super.setCriteria(selectQuery, viewCtx);
	
}
	
}
