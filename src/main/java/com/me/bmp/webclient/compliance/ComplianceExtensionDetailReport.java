/*
 * Supplies the SQL text for the SCRITERIA placeholder of a SQL-backed extension report, filtered
 * by an optional resource and browser type. For SCRITERIA, getVariableValue discards the parent's
 * value and rebuilds the string from request parameters. It then adds fixed permission,
 * managed-resource and install-type conditions, while other variables keep the parent's value.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class ComplianceExtensionDetailReport extends BSPEmberSqlViewController {

    @Override
@Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        HttpServletRequest request = viewCtx.getRequest();

        String resoureid = request.getParameter("resource_id");
        String browser_type = request.getParameter("browser_type");

        String scrit = super.getVariableValue(viewCtx, variableName);

        if (variableName.equals("SCRITERIA")) {
            scrit = "";

            // Each id goes through Long.parseLong or Integer.parseInt, so only a parsed number is
            // placed in the SQL text and a non-numeric value throws NumberFormatException. An
            // absent value or "all" skips the clause.
            if (resoureid != null && !resoureid.equals("all")) {
                scrit += "Resource.RESOURCE_ID ='" + Long.parseLong(resoureid) + "' and ";
            }
            
            if (browser_type != null && !browser_type.isEmpty() && !browser_type.equalsIgnoreCase("all")) {
                scrit += "ExtensionGroups.BROWSER_TYPE ='" + Integer.parseInt(browser_type) +  "' and ";
            }

            scrit += "InstalledExtensionPermissionsInResource.EXTN_PERMISSIONS in ('28','55', '36')"
                    + " and" + BMPCriteria.getManagedCriteria().toString() + "and ((InstalledExtensionDetailsInResource.EXTN_INSTALL_TYPE != 'admin') and (InstalledExtensionDetailsInResource.EXTN_INSTALL_TYPE != 'Whitelist'))";
        }

        // Only a non-SCRITERIA variable can be empty here, and it becomes 1=1 so the placeholder
        // still holds a valid, always-true condition.
        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
}
