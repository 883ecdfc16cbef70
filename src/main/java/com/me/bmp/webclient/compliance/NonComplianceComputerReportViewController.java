/*
 * Narrows the SCRITERIA condition of a SQL-backed non-compliance report by an optional category_id
 * and an optional resource_id, appended after the parent's value. category_id is matched to
 * ComplianceRules.RULE_ID and resource_id to ManagedResourceBsp.MANAGED_RESOURCE_ID. An empty
 * result becomes 1=1.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

@Deprecated
public class NonComplianceComputerReportViewController extends BSPEmberSqlViewController {

    @Override
@Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("SCRITERIA")) {
            String category_id = viewCtx.getRequest().getParameter("category_id");
            if (category_id != null && !category_id.isEmpty()) {
                // Each id is parsed as a long before it is concatenated, so non-numeric input
                // throws NumberFormatException instead of reaching the SQL.
                scrit += (scrit.isEmpty() ? "" : " and ") + "ComplianceRules.RULE_ID = " + Long.parseLong(category_id);
            }
            String res_id = viewCtx.getRequest().getParameter("resource_id");
            // E.g. category_id=2 and resource_id=15 with an empty parent value gives
            // "ComplianceRules.RULE_ID = 2 and ManagedResourceBsp.MANAGED_RESOURCE_ID = 15".
            if (res_id != null && !res_id.isEmpty()) {
                String s = "ManagedResourceBsp.MANAGED_RESOURCE_ID = " + Long.parseLong(res_id);
                if (scrit.isEmpty()) {
                    scrit += s;
                } else {
                    scrit += " and " + s;
                }
            }
        }

        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
}
