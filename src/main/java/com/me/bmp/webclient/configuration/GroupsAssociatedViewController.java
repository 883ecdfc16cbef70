/*
 * Narrows the table query behind profile and extension association views using request parameters.
 * setCriteria picks a branch by view name. Computer-association views filter by
 * Profile.PROFILE_ID, an optional computer status label and the managed-resource criteria.
 * Group-association views filter by RecentProfileForGroup.PROFILE_ID and an optional group status
 * label. Any other view keeps its query as given, and the base controller's setCriteria runs
 * afterwards in every case.
 */
package com.me.bmp.webclient.configuration;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class GroupsAssociatedViewController extends BSPEmberTableController {

	       @Override
	       public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
	           HttpServletRequest request = viewCtx.getRequest();
	           String profileID = request.getParameter("PROFILE_ID");
	           //BSPStatus
	           request.getParameter("profile_status");
	           String group_status = request.getParameter("individual_profile_group_status") ;
	           String computer_status = request.getParameter("individual_profile_computer_status");
	           String viewName = viewCtx.getModel().getViewName();
	           if((profileID != null && viewName.equalsIgnoreCase("BSPProfilecomputerassociate")) || viewName.equalsIgnoreCase("BSPExtensioncomputerdistribute")) {
	               Criteria cri = new Criteria(new Column("Profile", "PROFILE_ID"), profileID, QueryConstants.EQUAL);
		           // A missing status or "all" in any letter case adds no status filter, so only
		           // the profile match and managed criteria narrow the rows.
		           if(computer_status != null && !computer_status.equalsIgnoreCase("all")) {
	        	   	   cri = cri.and(new Criteria(new Column("ConfigStatusDefn", "LABEL"), computer_status, QueryConstants.EQUAL));
		           }
	               // Only this computer branch ANDs in the managed-resource criteria; the group
	               // branch below has none.
	               Criteria managedCriteria = BMPCriteria.getManagedCriteria();
	               cri = cri.and(managedCriteria);
	               selectQuery.setCriteria(cri);
	           } else if ((profileID != null && viewName.equalsIgnoreCase("BSPGroupsassociatedwithprofile")) || viewName.equalsIgnoreCase("groupsassociatedwithextension")) {
	        	   Criteria cri = new Criteria(new Column("RecentProfileForGroup", "PROFILE_ID"), profileID, QueryConstants.EQUAL);
	        	   if(group_status != null && !group_status.equalsIgnoreCase("all")) {
	        	   	   cri = cri.and(new Criteria(new Column("ConfigStatusDefn", "LABEL"), group_status, QueryConstants.EQUAL));
		           }
	        	   selectQuery.setCriteria(cri);
	           }
	           // Called after the criteria above are placed on the query, so the base controller
	           // sees the already narrowed query.
	           super.setCriteria(selectQuery, viewCtx);
	       }
	   }
