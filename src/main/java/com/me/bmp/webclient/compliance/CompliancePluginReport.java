/*
 * Appends an unsigned-plugin condition and the managed-resource criteria to the parent's SCRITERIA
 * value for a SQL-backed plugin report. Other variables pass through, and an empty value is
 * replaced by 1=1.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

@Deprecated
public class CompliancePluginReport extends BSPEmberSqlViewController{
    
    @Override
@Deprecated
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        
        if(variableName.equals("SCRITERIA")) {
            scrit += " and ";
            scrit += "ResourceToPluginRel.signature = 'Unsigned' and" + BMPCriteria.getManagedCriteria().toString();
        }

        // Only a non-SCRITERIA variable can be empty here, because the SCRITERIA branch always
        // appends text.
        if(scrit.isEmpty())
            scrit = "1=1";
        
        return scrit;
    }
}
