/*
 * Deprecated SQL view controller that appends a MANAGED_STATUS = 61 condition to the SCRITERIA
 * variable.
 */
package com.me.bmp.viewcontroller.device;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

/**
 * @deprecated
 */
@Deprecated
public class ManagedStatusCriteria extends BSPEmberSqlViewController
{
    @Deprecated
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName)
    {
        String scrit = super.getVariableValue(viewCtx, variableName);

        if(variableName.equals("SCRITERIA")){
            scrit+=" and ";
            scrit+="MANAGEDCOMPUTER.MANAGED_STATUS = 61 ";
        }
        // An empty value for any variable is replaced by 1=1, so the SQL gets a condition that
        // always holds instead of nothing.
        if(scrit.isEmpty()){
            scrit="1=1";
        }

        return scrit;

    }

}
