/*
 * Extends the parent's SCRITERIA condition for a SQL-backed out-of-date plugin report. It adds an
 * optional single-resource match, a component status condition and the managed-resource criteria.
 * Other variables pass through, and an empty value is replaced by 1=1.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class OutOfDatePluginDetailReportViewController extends BSPEmberSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {

        HttpServletRequest request = viewCtx.getRequest();
        String resoureid = request.getParameter("resource_id");
        
        String scrit = super.getVariableValue(viewCtx, variableName);

        if (variableName.equals("SCRITERIA")) {
            scrit += " and ";
            // An absent resource_id or "all" skips the resource match. Otherwise the value is
            // parsed as a long, so non-numeric input throws NumberFormatException.
            if (resoureid != null && !resoureid.equals("all")) {
                scrit += "Resource.RESOURCE_ID ='" + Long.parseLong(resoureid) + "' and ";
            }
            
            // Rows whose status is NULL are kept alongside statuses 102 and 103.
            scrit += "(ResourceToComponents.STATUS in ('102','103') or ResourceToComponents.STATUS is NULL) and" + BMPCriteria.getManagedCriteria().toString();
        }
        
        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
    
}
