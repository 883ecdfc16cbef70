/*
 * Adds an optional filter on a list of rule ids to the SCRITERIA placeholder of a SQL-backed
 * compliance report. The rule_ids request parameter is split on commas and each entry is parsed as
 * a long. The result is appended as an IN clause after any parent condition.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

@Deprecated
public class ComplianceReportViewController extends BSPEmberSqlViewController {

    @Override
@Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("SCRITERIA")) {
            String rule_ids = viewCtx.getRequest().getParameter("rule_ids");
            if (rule_ids != null) {
                // Only numeric ids go into the IN list
                StringBuilder ids = new StringBuilder();
                // Entries are trimmed and blank ones skipped, e.g. " 4, ,9" gives IN (4,9). A
                // non-numeric entry throws NumberFormatException.
                for (String id : rule_ids.split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.append(ids.length() == 0 ? "" : ",").append(Long.parseLong(id.trim()));
                    }
                }
                // If every entry was blank, no IN clause is added, which avoids an empty IN ().
                if (ids.length() > 0) {
                    scrit += (scrit.isEmpty() ? "" : " and ") + "ComplianceRules.RULE_ID IN (" + ids + ")";
                }
            }
        }

        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
}
