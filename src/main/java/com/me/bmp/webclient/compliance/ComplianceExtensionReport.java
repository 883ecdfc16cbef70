/*
 * Extends the SCRITERIA placeholder of a SQL-backed extension report with fixed permission,
 * managed-resource and install-type conditions, placed after whatever the parent controller
 * returns. Other variables pass through, and an empty value is replaced by 1=1.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

@Deprecated
public class ComplianceExtensionReport extends BSPEmberSqlViewController {

    @Override
    @Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);

        if (variableName.equals("SCRITERIA")) {
            // The joining "and" is added only when the parent already produced a condition, so an
            // empty parent value leaves no leading "and".
            if (!scrit.isEmpty()) {
                scrit += " and ";
            }
            scrit += "InstalledExtensionPermissionsInResource.EXTN_PERMISSIONS in ('28','55','36')"
                    + " and" + BMPCriteria.getManagedCriteria().toString() + "and ((InstalledExtensionDetailsInResource.EXTN_INSTALL_TYPE != 'admin') and (InstalledExtensionDetailsInResource.EXTN_INSTALL_TYPE != 'Whitelist'))";
        }

        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
}
