/*
 * Supplies the SQL text for a view's template variables; it extends SCRITERIA with a filter on a
 * single resource and turns any empty value into 1=1.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

public class BmpDomainsTableRetrieverAction extends BSPEmberSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("SCRITERIA")) {
            String resource_id = viewCtx.getRequest().getParameter("resource_id");
            if (resource_id != null) {
                // Long.parseLong both checks resource_id and rewrites it as a number; a
                // non-numeric value throws NumberFormatException out of this method. The same id
                // filters both Resource and ResourceToPluginRel.
                scrit = scrit + (scrit.isEmpty() ? "" : " and ") + "Resource.RESOURCE_ID = " + Long.parseLong(resource_id) + " AND ResourceToPluginRel.MANAGED_RESOURCE_ID = " + Long.parseLong(resource_id);
            }
        }
        // An empty value becomes 1=1, a condition that always holds.
        if (scrit.isEmpty()) {
            scrit = "1=1";
        }
        return scrit;
    }
}
