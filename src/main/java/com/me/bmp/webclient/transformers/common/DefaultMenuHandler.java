/*
 * Answers menu item checks for a view with 1 or 0, and gates only the AddDevice and RemoveDevice
 * items by role. The remaining handler hooks do nothing and return null.
 */
package com.me.bmp.webclient.transformers.common;

import com.adventnet.client.action.web.MenuActionConstants;
import com.adventnet.client.components.action.web.EmberMenuHandler;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

public class DefaultMenuHandler implements EmberMenuHandler,MenuActionConstants{

    @Override
    public int handleMenuItem(String menuID, ViewContext viewContext, TransformerContext transformerContext) {
        Boolean isRoleAuthorized=Boolean.TRUE,isBSPAddon=Boolean.FALSE;
        
        // These items get 1 only when the user holds either BSP write role and lacks
        // BSPComponent_Role. For example, a user with BSPConfigurations_Write and
        // BSPComponent_Role gets 0.
        if(menuID.equals("AddDevice")||menuID.equals("RemoveDevice")){
            isRoleAuthorized = isRoleExist("BSPAddOnMgmt_Write")||isRoleExist("BSPConfigurations_Write"); 
            isBSPAddon=isRoleExist("BSPComponent_Role");
        }           
        // Any other menu ID keeps both defaults and so always gets 1.
        return (isRoleAuthorized && !isBSPAddon)?1:0;
    }

    @Override
    public void initMenuHandler(ViewContext vc){
    }

    @Override
    public JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext tc){
        return null;
    }

    @Override
    public JSONObject getExtraOptions(String menuId, ViewContext vc, TransformerContext tc){
        return null;
    }
    private Boolean isRoleExist(String roleName){
        return WebClientUtil.getAuthImpl().userExists(roleName);
    }
}
