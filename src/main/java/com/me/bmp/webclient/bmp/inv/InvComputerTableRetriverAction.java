/*
 * Produces SQL fragments for two template variables of a computer compliance view. For SCRITERIA
 * it appends the managed-resource criteria, then conditions taken from request parameters. The
 * health, non-compliance and score parameters carry marker words followed by id lists; the markers
 * are stripped and the lists checked with isIdList before going into IN clauses, with 1=0 when a
 * list is invalid. Domain and policy conditions follow. For BROWSERCRITERIA it maps browser_id to
 * a bit value and tests each rule type against it. Any exception is logged, and a fixed text is
 * returned in place of SQL.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class InvComputerTableRetriverAction extends BSPEmberSqlViewController {

    Logger logger = Logger.getLogger("BMPInventoryLogger");

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // Failures from Long.valueOf, Integer.parseInt, validateDomainParameter or the compliance
        // handler all end in the catch below.
        try {
            String scrit = super.getVariableValue(viewCtx, variableName);
            if (variableName.equals("SCRITERIA")) {
                String computerHealthdeviceIds = viewCtx.getRequest().getParameter("computerhealth");
                String computerScoredeviceIds = viewCtx.getRequest().getParameter("computerscore");
                String nonComplianceCategory = viewCtx.getRequest().getParameter("nonComplianceCategory");
                String policy_id = viewCtx.getRequest().getParameter("policy_id");
                String domain = viewCtx.getRequest().getParameter("Domain");
                // Every SCRITERIA value gets the managed-resource condition before any request
                // filter.
                scrit += " and ";
                scrit += BMPCriteria.getManagedCriteria().toString();
                // The non-compliance and score filters sit inside this branch, so when
                // computerhealth is absent or "all", neither of them is applied.
                if (computerHealthdeviceIds != null && !computerHealthdeviceIds.equalsIgnoreCase("all")) {
                    if (computerHealthdeviceIds != null && !computerHealthdeviceIds.isEmpty()) {
                        // For example, "compliance4,9" becomes "4,9" and goes into the IN list,
                        // while a bare "compliance" becomes empty and yields 1=0.
                        if (computerHealthdeviceIds.indexOf("compliance") != -1) {
                            computerHealthdeviceIds = computerHealthdeviceIds.replace("compliance", "");
                            if (computerHealthdeviceIds.isEmpty() || !isIdList(computerHealthdeviceIds)) {
                                scrit += "and 1=0 ";
                            } else {
                                scrit += "and ManagedResourceBsp.MANAGED_RESOURCE_ID in (" + computerHealthdeviceIds + ") ";
                            }
                        } else {
                            if (nonComplianceCategory != null && !nonComplianceCategory.equalsIgnoreCase("all")) {
                                // For example, "dlp5" becomes "5". When both this parameter and
                                // computerscore are given, both IN conditions are AND-ed together.
                                nonComplianceCategory = nonComplianceCategory.replace("threatprevention", "");
                                nonComplianceCategory = nonComplianceCategory.replace("dlp", "");
                                nonComplianceCategory = nonComplianceCategory.replace("vulnerable", "");
                                if (nonComplianceCategory != null && !nonComplianceCategory.isEmpty() && isIdList(nonComplianceCategory)) {
                                    scrit += "and ManagedResourceBSP.MANAGED_RESOURCE_ID in (" + nonComplianceCategory + ") ";
                                } else {
                                    scrit += "and 1=0 ";
                                }
                            }
                            if (computerScoredeviceIds != null && !computerScoredeviceIds.equalsIgnoreCase("all")) {
                                // For example, "lowrisk3,8" becomes "3,8"; a value holding only
                                // markers ends up empty and yields 1=0.
                                computerScoredeviceIds = computerScoredeviceIds.replace("highvul", "");
                                computerScoredeviceIds = computerScoredeviceIds.replace("vulnerable", "");
                                computerScoredeviceIds = computerScoredeviceIds.replace("lowrisk", "");
                                computerScoredeviceIds = computerScoredeviceIds.replace("secure", "");
                                if (computerScoredeviceIds != null && !computerScoredeviceIds.isEmpty() && isIdList(computerScoredeviceIds)) {
                                    scrit += "and ManagedResourceBsp.MANAGED_RESOURCE_ID in (" + computerScoredeviceIds + ") ";
                                } else {
                                    scrit += "and 1=0 ";
                                }
                            }
                        }
                    } else {
                        // An empty computerhealth value selects no rows.
                        scrit += "and 1=0 ";
                    }
                }
                if (domain != null && !domain.equals("all")) {
                    // validateDomainParameter throws on a backslash or semicolon, which sends
                    // control to the catch; otherwise quotes are doubled before the value is
                    // quoted.
                    scrit = scrit + "and Resource.DOMAIN_NETBIOS_NAME = '" + validateDomainParameter(domain).replace("'", "''") + "' ";
                }
                // policy_id is parsed as a Long and mapped to its compliance id. Without it, only
                // the browser-compliance-computer-status view falls back to the default profile;
                // other views get no crid condition.
                if (policy_id != null && !policy_id.isEmpty()) {
                    final Long policyId = new ComplianceProfileHandler().getComplianceIdForProfileID(Long.valueOf(policy_id));
                    scrit = scrit + "and subquery.crid = " + policyId + " ";
                } else if (viewCtx.getUniqueId().equalsIgnoreCase("browser-compliance-computer-status")) {
                    Long policyId = new ComplianceProfileHandler().getComplianceIdForProfileID(new ComplianceProfileHandler().getDefaultComplianceProfile());
                    scrit = scrit + "and subquery.crid = " + policyId + " ";
                }

            }
            if (variableName.equals("BROWSERCRITERIA")) {
                String brId = viewCtx.getRequest().getParameter("browser_id");
                if (brId != null && !brId.isEmpty()) {
                    // The mapping is 1 to 1, 3 to 2 and 4 to 4, and any other id gives -1.
                    int browser_id = Integer.parseInt(brId);
                    int type = -1;
                    if (browser_id == 1) {
                        type = 1;
                    } else if (browser_id == 3) {
                        type = 2;
                    } else if (browser_id == 4) {
                        type = 4;
                    }

                    // This replaces the parent's value entirely. The test holds when every bit of
                    // RULE_TYPE is also set in type. For example, with type 2, RULE_TYPE 2 passes
                    // (2&2=2) but RULE_TYPE 3 fails (3&2=2, not 3). With -1, all bits are set in
                    // two's-complement arithmetic, so every RULE_TYPE passes.
                    scrit = "((ComplianceRules.RULE_TYPE & " + type + ") = ComplianceRules.RULE_TYPE)";
                }
            }
            // Both null and empty values become the always-true 1=1.
            if (scrit == null || scrit.isEmpty()) {
                scrit = "1=1";
            }
            return scrit;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "PARAM NAME FAILED - ", ex);
            return "UNKNOWN QUERY RETURNED::";
        }
    }

    // Only digits, commas and whitespace may go into an IN (...) list
    private static boolean isIdList(String ids) {
        return ids.matches("[0-9,\\s]+");
    }

    /**
     * Returns the domain unchanged unless it contains a backslash or semicolon; in that case it
     * logs and throws, and getVariableValue turns the exception into its fallback text.
     */
    @Deprecated
    private String validateDomainParameter(final String param) throws Exception {
        if (param.contains("\\") || param.contains(";") || param.toLowerCase().contains("CREATE TABLE")) {
            logger.log(Level.SEVERE, "PARAM NAME FAILED - " + param);
            throw new Exception("Invalid parameter");
        }
        return param;
    }

}
