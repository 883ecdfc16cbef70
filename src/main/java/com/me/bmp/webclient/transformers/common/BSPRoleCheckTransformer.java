/*
 * Decides whether a table column may be shown. It adds a write-role check on the ACTION column of
 * two computer views to the parent's own rendering check.
 */
package com.me.bmp.webclient.transformers.common;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;

public class BSPRoleCheckTransformer extends DefaultTransformer {

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext)throws Exception {
            // Stays true for every other view or column, so only the parent check applies there.
            boolean isRoleAuthorized=Boolean.TRUE;
            ViewContext viewCtx = tableContext.getViewContext();
            String viewname = viewCtx.getUniqueId();
            String columnAlias = tableContext.getPropertyName();
            if(viewname.equals("customgroupcomputersummary")){
                if(columnAlias.equalsIgnoreCase("ACTION")){
                    isRoleAuthorized = isRoleExist("Configurations_Write")||isRoleExist("AddOnMgmt_Write");                 
                }
            }
            else if(viewname.equals("profilemanagedcomputers")){
                if(columnAlias.equalsIgnoreCase("ACTION")){
                      isRoleAuthorized = isRoleExist("Configurations_Write")||isRoleExist("AddOnMgmt_Write");                 
                }               
            }
            // The parent check runs only when the role test passed, because && short-circuits.
            return isRoleAuthorized&&super.checkIfColumnRendererable(tableContext);
    }
    /**
     * Looks up the named role through the web client's auth implementation; the Boolean is unboxed
     * where the results are combined.
     */
    private Boolean isRoleExist(String roleName){
        return WebClientUtil.getAuthImpl().userExists(roleName);
    }
}
