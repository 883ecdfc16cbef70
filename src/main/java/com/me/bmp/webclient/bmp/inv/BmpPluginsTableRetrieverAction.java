/*
 * Builds the SCRITERIA SQL fragment for a plugin view by appending one condition per request
 * parameter, each preceded by " and " once the string is non-empty. resource_id and browser_type
 * go through Long.parseLong. plugin_id must match a numeric-list pattern, and status must be
 * enabled or disabled; a value that fails either check adds 1=0 instead. plugin_type has its
 * quotes doubled. For the PluginsInstalledDetails view the managed-resource criteria text is
 * appended as well. Other variables pass through, except that an empty value becomes 1=1.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

@Deprecated
public class BmpPluginsTableRetrieverAction extends BSPEmberSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("SCRITERIA")) {
            String status = viewCtx.getRequest().getParameter("individual_plugins_status");
            String resource_id = viewCtx.getRequest().getParameter("resource_id");
            String browser_type = viewCtx.getRequest().getParameter("browser_type");
            String plugin_id = viewCtx.getRequest().getParameter("plugin_id");
            String plugin_type = viewCtx.getRequest().getParameter("plugin_type");
            if (resource_id != null) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                scrit = scrit + "resource.resource_id = " + Long.parseLong(resource_id);
            }
            // "all" skips the browser filter; any other value must parse as a long or the method
            // throws.
            if (browser_type != null && !browser_type.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                scrit = scrit + "browsers.browser_id = ("+ Long.parseLong(browser_type)+") ";
            }
            if (plugin_id != null) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                // Only a plain list of numeric ids may go into the IN clause
                if (plugin_id.matches("\\s*[0-9]+(\\s*,\\s*[0-9]+)*\\s*")) {
                    // For example, "3, 7" passes the pattern and becomes "in (3, 7)". A value such
                    // as "3;x" fails and adds 1=0, which holds for no row, so the view shows
                    // nothing rather than everything.
                    scrit = scrit + "PluginVersionGroups.PLUGIN_VERSION_GROUP_ID in (" + plugin_id + ")";
                } else {
                    scrit = scrit + "1=0";
                }
            }
            if (plugin_type != null && !plugin_type.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                // Doubling single quotes keeps the value inside one SQL string literal; for
                // example, it's becomes 'it''s'.
                scrit = scrit + "ResourceToPluginRel.SIGNATURE = '" + plugin_type.replace("'", "''") + "'";
            }
            if (status != null && !status.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                // The check ignores case and surrounding whitespace, and any other status value
                // yields 1=0.
                if (status.trim().equalsIgnoreCase("enabled") || status.trim().equalsIgnoreCase("disabled")) {
                    scrit = scrit + "ResourceToBrowserPluginRel.STATUS = '" + status + "'";
                } else {
                    scrit = scrit + "1=0";
                }
            }
            if (viewCtx.getUniqueId().equals("PluginsInstalledDetails")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                scrit += BMPCriteria.getManagedCriteria().toString();
            }
        }
        if (scrit.isEmpty()) {
            scrit = "1=1";
        }
        return scrit;
    }

    private boolean validate(String str) {
        return str.matches("[0-9]+(,[0-9]+)*") && str.length() > 2;
    }
}
