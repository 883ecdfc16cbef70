/*
 * Renders profile-deployment columns of a table view. Numeric status codes are turned into
 * localized status text, and stored remarks are split into a message key and arguments. The
 * isExport request parameter switches between two modes. On screen, remarks go out with a JSON
 * payload that the page can use for error styling and a help link. In an export, the checkbox and
 * resource-ID columns are hidden and remarks are translated into plain text.
 */
package com.me.bmp.transformer.policies.customgroup;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class GroupAssociatedProfileTransformer extends RolecheckerTransformer{
    
    private Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String columnalias = tableContext.getPropertyName();
        // These two column names are matched without regard to case, and only they are hidden
        // during export.
        if(columnalias.equalsIgnoreCase("checkbox_column")
                || columnalias.equalsIgnoreCase("Resource.RESOURCE_ID")){
            ViewContext vc = tableContext.getViewContext();
            HttpServletRequest request = vc.getRequest();
            String isExport = (String) request.getParameter("isExport");
            // Any casing of "true" counts as an export; a missing or other value falls through to
            // the base check.
            if (isExport != null && isExport.equalsIgnoreCase(("true"))) {
                return false;
            }
        }
        return super.checkIfColumnRendererable(tableContext);
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
        HashMap columnProperties = tableContext.getRenderedAttributes();       
        tableContext.getViewContext();        
        Object data = tableContext.getPropertyValue();        
        String columnalais = tableContext.getPropertyName();        
        tableContext.getRequest();
        String statusStr = "";
        
        // The export flag is computed once and used by the remarks branch below.
        String exportParam = tableContext.getViewContext().getRequest().getParameter("isExport");
        boolean isExport = exportParam != null && exportParam.equalsIgnoreCase("true");
        
        if(columnalais.equals("CollnToResources.STATUS") ||
                columnalais.equalsIgnoreCase("GroupToProfileHistory.COLLECTION_STATUS")){
            Integer statusID = (Integer)tableContext.getPropertyValue();
            
            // Codes 2, 3, 18 and 12 give the suffix .inprogress, 7 gives .failed, 6 and 4 give
            // .success, and 11 and 9 give .succeeded_with_error. Any other code leaves the suffix
            // empty, so the key ends at "deployed" or "revoked".
            if(statusID==2 || statusID==3 || statusID==18 || statusID==12){
                statusStr = ".inprogress";
            } else if(statusID==7){
                statusStr = ".failed";
            } else if(statusID==6 || statusID==4){
                statusStr = ".success";
            } else if(statusID==11 || statusID==9){
                statusStr = ".succeeded_with_error";
            }
            
            // Apply Condition for Revocation Status
            boolean associationValue = false;
            
            // The group-level delete flag is checked first, and the resource-level one only when
            // the group value is null. When both are null, the status is treated as not revoked.
            if(tableContext.getAssociatedPropertyValue("RecentProfileForGroup.MARKED_FOR_DELETE") != null){
                associationValue = (Boolean)tableContext.getAssociatedPropertyValue("RecentProfileForGroup.MARKED_FOR_DELETE");
            }else if(tableContext.getAssociatedPropertyValue("RecentProfileForResource.MARKED_FOR_DELETE") != null){
                associationValue = (Boolean)tableContext.getAssociatedPropertyValue("RecentProfileForResource.MARKED_FOR_DELETE");
            }
            
            if(associationValue){
                statusStr = "revoked"+statusStr;
            } else{
                statusStr = "deployed"+statusStr;
            }
            
            // Example: code 7 with the delete flag set becomes the key
            // "bmp.profile.revoked.failed", which I18N then resolves to localized text.
            statusStr = "bmp.profile."+statusStr;
            statusStr = I18N.getMsg(statusStr, new Object []{});
            columnProperties.put("VALUE", statusStr);
        }
        
        if(columnalais.equals("CollnToResources.REMARKS")){
            JSONObject payload = new JSONObject();
             // On screen, VALUE gets the untranslated key part, and PAYLOAD carries the value, the
             // error flag and an optional help link.
             if(!isExport) {
                Integer statusID = (Integer)tableContext.getAssociatedPropertyValue("CollnToResources.STATUS");
                
                Boolean isErr = Boolean.FALSE;
                String remarks = null ,remarksArgs = null;
                // Only codes 7 and 11 mark the remark as an error and look for a knowledge-base
                // link.
                if(statusID==7 || statusID==11) { //Failed remarks || Succeeded_with_errors
                    isErr = Boolean.TRUE;
                   remarks = (String) data;
                   remarksArgs = null;
                   
                   // Text after "@@@" is argument text, and text before it is the message key. For
                   // example, "key@@@arg" gives remarks "key" and remarksArgs "arg".
                   int indexOfI18NSep = remarks.indexOf("@@@");
                   if(indexOfI18NSep != -1) {
                      remarksArgs = remarks.substring(indexOfI18NSep +  "@@@".length());
                      remarks = remarks.substring(0, indexOfI18NSep);
                   }
                   String kbURL = (String)tableContext.getAssociatedPropertyValue("ErrorCodeToKBUrl.KB_URL");
                   // The link is added to the payload only when this row has a KB_URL, after
                   // passing it through UrlReplacementUtil.
                   if(kbURL != null) {
                       String kbStr = UrlReplacementUtil.replaceUrlAndAppendTrackCode(kbURL);
                       payload.put("kb_url",kbStr);
                   }
                } else{
                    // In this branch a null remark is allowed and stays null, and a remark without
                    // the separator is used whole.
                    String remarkWithArg = remarks = (String) data;
                    if(remarkWithArg != null && remarkWithArg.indexOf("@@@") != -1) {
                        int indexOfI18NSep = remarkWithArg.indexOf("@@@");
                        remarks = remarkWithArg.substring(0, indexOfI18NSep);
                        remarksArgs = remarkWithArg.substring(indexOfI18NSep +  "@@@".length());
                    }
                }
                payload.put("value",remarks);
                payload.put("error",isErr);
                columnProperties.put("VALUE",remarks);
            } else {            
                String remarkWithArg = (String) data;
                if (remarkWithArg != null && remarkWithArg.indexOf("@@@") != -1) {
                    // For example, "key@@@arg" splits into ["key", "arg"], so the exported cell is
                    // I18N.getMsg("key", ["arg"]).
                    String[] dataSplit = remarkWithArg.split("@@@");
                    columnProperties.put("VALUE", I18N.getMsg(dataSplit[0], new Object[]{dataSplit[1]}));
                } else {
                    // Without a separator, the whole remark is used as the message key with no
                    // arguments.
                    columnProperties.put("VALUE", I18N.getMsg((String)data,new Object[] {}));
                }
            }
            // PAYLOAD is set in both modes, and in export mode it stays an empty JSON object.
            columnProperties.put("PAYLOAD", payload);
        }
    }
}
