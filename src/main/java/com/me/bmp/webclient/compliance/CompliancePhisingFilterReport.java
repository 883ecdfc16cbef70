/*
 * Builds the SCRITERIA SQL condition for a report over a subquery that exposes rule_id and
 * nccount. It keeps the parent's value and extends it from the rule_id, type and status request
 * parameters. Other variables pass through, and an empty value is replaced by 1=1.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class CompliancePhisingFilterReport extends BSPEmberSqlViewController {

    @Override
@Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {

        HttpServletRequest request = viewCtx.getRequest();
        String rule_id = request.getParameter("rule_id");
        String type = request.getParameter("type");
        String status = viewCtx.getRequest().getParameter("status");

        String scrit = super.getVariableValue(viewCtx, variableName);

        if (variableName.equals("SCRITERIA")) {

            // Without a rule_id the report falls back to rule 5. A supplied value goes through
            // Long.parseLong, so non-numeric input throws NumberFormatException.
            if (rule_id == null || rule_id.isEmpty()) {
                rule_id = "5";
            }

            if (!scrit.isEmpty()) {
                scrit += " and ";
            }
            // Any non-empty type, whatever its value, keeps only rows whose nccount is above zero.
            if (type != null && !type.isEmpty()) {
                scrit += "subquery.nccount>0 and";
            }
            scrit += BMPCriteria.getManagedCriteria().toString() + "and subquery.rule_id =" + Long.parseLong(rule_id);
            // status is matched case-insensitively: compliant keeps nccount=0 and noncompliant
            // keeps nccount>0. E.g. status=Compliant with rule_id=7 ends in "subquery.rule_id =7
            // and subquery.nccount=0".
            if (status != null && !status.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                if (status.equalsIgnoreCase("compliant")) {
                    scrit += "subquery.nccount=0";
                }
                if (status.equalsIgnoreCase("noncompliant")) {
                    scrit += "subquery.nccount>0";
                }
            }
        }
        if (scrit.isEmpty()) {
            scrit = "1=1";
        }
        return scrit;
    }
}
