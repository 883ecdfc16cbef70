/*
 * Builds SQL condition strings for profile, extension, add-on and compliance list views by filling
 * named template variables from request parameters. getVariableValue first takes the base
 * controller's value and then extends it. For MANAGEDCRITERIA it appends the managed-resource
 * criteria. For SCRITERIA it adds one group of filters chosen by view name, covering trash state,
 * profile type, status and association. Clauses are chained as Criteria strings, and " and " is
 * inserted only when text already precedes them. An empty result becomes "(1=1)".
 */
package com.me.bmp.webclient.configuration;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

import javax.servlet.http.HttpServletRequest;

public class ProfileViewController extends BSPEmberSqlViewController {
    
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // The base controller's value is the starting text that every later clause is appended to.
        String scrit = super.getVariableValue(viewCtx, variableName);
        if(variableName.equals("MANAGEDCRITERIA")) {
            // With no base value, the result is just the managed criteria; otherwise the managed
            // criteria are ANDed onto the existing text.
            if(scrit == null) {
                Criteria managedCriteria = BMPCriteria.getManagedCriteria();
                scrit = managedCriteria.toString();
            }
            else {
                if(!scrit.isEmpty()) {
                    scrit += " and ";
                }
                Criteria criteria = BMPCriteria.getManagedCriteria();
                scrit = scrit + criteria.toString();
            }
        }
        // Each view name below selects its own set of filters. A view name that matches none
        // leaves the base value unchanged apart from the empty-string fallback at the end.
        if(variableName.equals("SCRITERIA")) {
            HttpServletRequest request  = viewCtx.getRequest();
            
            String profileID = request.getParameter("PROFILE_ID");
            String profileStatus = request.getParameter("profile_status");
            String group_status = request.getParameter("individual_profile_group_status");
            String computer_status = request.getParameter("individual_profile_computer_status");
            String viewName = viewCtx.getModel().getViewName();
            String profiletype = request.getParameter("browser_type");
            String trashView = request.getParameter("trash");
            // Only "true" in any letter case selects trashed rows. Any other value, or none,
            // filters list views to rows not in trash.
            boolean trash = false;
            if (trashView != null && trashView.equalsIgnoreCase("true")){
            	trash = true;
            }
            // The status filter here compares ConfigStatusDefn.STATUS_NAME, while the group
            // association branch further down compares LABEL.
            if(profileID != null && viewName.equalsIgnoreCase("BSPProfilecomputerassociate")) {
                scrit = scrit+new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileID, QueryConstants.EQUAL).toString();
                if(computer_status != null && !computer_status.equalsIgnoreCase("all")) {
                	if(!scrit.isEmpty()) {
                		scrit += " and ";
                	}
                	scrit = scrit +new Criteria(Column.getColumn("ConfigStatusDefn", "STATUS_NAME"), computer_status, QueryConstants.EQUAL).toString();
                }
            }
            else if(viewName.equalsIgnoreCase("BSPProfileListView") || viewName.equalsIgnoreCase("BSPProfileTrashListView")) {
            	// For profile lists the report type picks a single PROFILE_TYPE value. The trash
            	// clause always comes first, so every later clause is joined with " and ".
            	String profileReportType = request.getParameter("PROFILE_REPORT_TYPE");
            	if(!scrit.isEmpty()){
                	scrit +=  " and ";
                }
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
            	// A report type that is present but matches none of the names below adds no type
            	// filter at all, so only the trash and status filters apply.
            	if(profileReportType !=null && !profileReportType.equalsIgnoreCase("generalprofile")){
                	if(profileReportType.equalsIgnoreCase("browserrouter")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64011, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("javarulesmanager")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64012, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("webisolation")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64050, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("threatprevention")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64200, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("dataleakagepolicy")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64201, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("weblockdown")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64210, QueryConstants.EQUAL).toString();
                	}
                	else if(profileReportType.equalsIgnoreCase("downloadmanager")){
                		if(!scrit.isEmpty()){
                    		scrit +=  " and ";
                    	}
                		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64005, QueryConstants.EQUAL).toString();
                	}
                }
                else{
                	// A missing report type, or "generalprofile", restricts rows to the profile
                	// types in BMPProfileConstant.BROWSER_CUSTOMIZATION through an IN clause.
                	if(!scrit.isEmpty()){
                    	scrit = scrit +  " and ";
                    }
                	scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BROWSER_CUSTOMIZATION, QueryConstants.IN).toString();
                }
                // A status of "all", or no status, leaves profile status unfiltered.
                if(profileStatus != null && !profileStatus.equalsIgnoreCase("all")) {
                	if(!scrit.isEmpty()) {
                		scrit+=" and ";
                	}
                	scrit = scrit + new Criteria(Column.getColumn("ProfileStatusDefinition", "STATUS_DEF"), profileStatus, QueryConstants.EQUAL).toString();
                }
            }
            else if(viewName.equalsIgnoreCase("BSPExtensionlist") || viewName.equalsIgnoreCase("BSPTrashExtensionlist")){
            	if(!scrit.isEmpty()){
                	scrit = scrit +  " and ";
                }
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
            	// The trash clause has just been appended, so this " and " is always added before
            	// the type clause.
            	if(!scrit.isEmpty()) {
            		scrit+=" and ";
            	}
            	// An explicit browser_type other than "all" is matched directly. Otherwise both
            	// extension type values are allowed through IN.
            	if(profiletype != null && !profiletype.equalsIgnoreCase("all")) {
            		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), profiletype, QueryConstants.EQUAL).toString();
            	}
            	else {
            		scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), new Integer[]{64021, 64020}, QueryConstants.IN).toString();
            	}
            	if(!scrit.isEmpty()) {
            		scrit+=" and ";
            	}
            	// Every extension row must also have this fixed collection status value.
            	scrit = scrit + new Criteria(Column.getColumn("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, QueryConstants.EQUAL).toString(); 
            }
            else if(viewName.equalsIgnoreCase("BSPAddonlist") || viewName.equalsIgnoreCase("BSPTrashAddonlist")){
            	if(!scrit.isEmpty()){
                	scrit = scrit +  " and ";
                }
            	// Add-on lists combine the trash state with one fixed profile type and an optional
            	// status filter, following the same pattern as the profile list.
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
            	if(!scrit.isEmpty()){
                	scrit = scrit +  " and ";
                }
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64025, QueryConstants.EQUAL).toString();
            	if(profileStatus != null && !profileStatus.equalsIgnoreCase("all")) {
                	if(!scrit.isEmpty()) {
                		scrit+=" and ";
                	}
                	scrit = scrit + new Criteria(Column.getColumn("ProfileStatusDefinition", "STATUS_DEF"), profileStatus, QueryConstants.EQUAL).toString();
                }
            }
            else if (viewName.equalsIgnoreCase("BSPCompliancelist")){
            	if(!scrit.isEmpty()){
                	scrit = scrit +  " and ";
                }
            	// Compliance lists combine the trash state with an IN over three profile type
            	// values and add no status filter.
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
            	if(!scrit.isEmpty()){
                	scrit = scrit +  " and ";
                }
            	scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), new Integer[]{64500, 64501, 64502}, QueryConstants.IN).toString();
            }
            else if(profileID != null && viewName.equalsIgnoreCase("BSPGroupsassociatedwithprofile")) {
                // Group association filters by the group's most recent profile and, when a group
                // status other than "all" is given, by ConfigStatusDefn.LABEL.
                scrit = scrit+new Criteria(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), profileID, QueryConstants.EQUAL).toString() ;
                if(group_status != null && !group_status.equalsIgnoreCase("all")) {
                	if(!scrit.isEmpty()) {
                		scrit += " and ";
                	}
                    scrit = scrit +new Criteria(Column.getColumn("ConfigStatusDefn", "LABEL"), group_status, QueryConstants.EQUAL).toString();
                }
            }
        }
        // An empty condition becomes the always-true "(1=1)", so a template that embeds the
        // variable still forms a valid WHERE clause.
        if(scrit.isEmpty())
        {
            scrit = "(1=1)";
        }
        return scrit;
    }
  
    
}
