/*
 * Renders cells of the profile list table. After the superclass renders each cell, the PROFILE_ID
 * column's value is replaced with an HTML link that calls popup with the profile id, followed by a
 * hidden dropdown whose items call modifyProfile and deleteProfile with that id. Other columns
 * keep what the superclass produced. If anything throws, the cell shows a dash placeholder
 * instead.
 */
package com.me.bmp.server.config;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <p>
 * <code>ProfileListTransformer</code> to transform rows of profile list page
 *
 */
public class ProfileListTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public ProfileListTransformer() {
        super();
    }

    /**
     * The superclass runs first, so this method only overrides the VALUE attribute it already set.
     */
    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            String id = tableContext.getViewContext().getUniqueId();
            String actionStr = "";
            if (columnalais.equals("Profile.PROFILE_ID")) {
                Long profileID = (Long) data;

                    // The hidden dropdown's element id is the profile id itself.
                    actionStr = "<div class='actionDropdown popupActions' style='display:none;' id='" + profileID + "'><ul><div class=\"dropdown_pointer\"><img src=\"/images/dropdown_point.png\" width=\"11\" height=\"19\"></div>";
                    String profileName = (String) tableContext.getAssociatedPropertyValue("Profile.PROFILE_NAME");
                    actionStr += "<li onclick=\"javascript:modifyProfile(" + profileID + ", "+ 1 +")\" class=\"bodytext\"><img src=\"/images/modify.png\" border=\"0\" align=\"absmiddle\" alt=\""+I18N.getMsg("dc.mdm.device_mgmt.MODIFY_PROFILE")+"\" title=\""+"Modify Profile"+"\">"+"Modify Profile"+"</a></li>"
                            + "<li onclick=\"javascript:deleteProfile(" + profileID + ", "+ 1 +")\" class=\"bodytext\">"+"Delete Profile"+"</a></li></ul></div>";
                
                
                // The clickable icon is placed before the dropdown markup, and the combined string
                // replaces the cell's VALUE.
                actionStr = "<a href='javascript:popup(" + profileID + ")' ><img src=\"/images/action_dropdown.png\" width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"></a>" + actionStr;
                columnProperties.put("VALUE", actionStr);

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value in ProfileListTransformer ", ex);
            // Without this fallback a failed cell would keep whatever VALUE the superclass had
            // set, or none.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "&nbsp;&nbsp;&nbsp;&nbsp;--");
        }
    }

}
