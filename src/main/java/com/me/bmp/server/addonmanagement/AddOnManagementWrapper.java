/*
 * Converts add-on management JSON between the router's field names and the profile and payload
 * field names, editing the given object in place. The request path renames the ids in
 * msg_header.resource_identifier and the fields in msg_body, sets a fixed PROFILE_TYPE, and picks
 * a PAYLOAD_TYPE from BROWSER_TYPE. The response path renames the profile fields back to add-on
 * names. Both methods return the same object they receive.
 */
package com.me.bmp.server.addonmanagement;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOnManagementWrapper 
{
    public static JSONObject toJSONFromRouterRequest(JSONObject json) throws HttpException, DataAccessException, JSONException
   {
       JSONObject requestJSON = json;
       JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
       JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");
       // Each rename is guarded by has(), so a request without these keys passes through with its
       // keys unchanged.
       if(idJSON.has("manage_addon_id")){
           JSONUtil.renameKey(idJSON, "manage_addon_id", "profile_id");
       }
       if(idJSON.has("addon_payload_id")){
           JSONUtil.renameKey(idJSON, "addon_payload_id", "payload_id");
       }
       headerJSON.put("resource_identifier", idJSON);
       requestJSON.put("msg_header", headerJSON);
       
       if(requestJSON.has("msg_body"))
       {
           JSONObject msgbody = requestJSON.getJSONObject("msg_body");
           // PROFILE_TYPE is put into every request that has a msg_body, even when none of the
           // add-on keys below are present.
           msgbody.put("PROFILE_TYPE", 64025);
           if(msgbody.has("MANAGE_ADDON_NAME")){
                JSONUtil.renameKey(msgbody, "MANAGE_ADDON_NAME", "PROFILE_NAME");
           }
           if(msgbody.has("MANAGE_ADDON_DESCRIPTION")){
                JSONUtil.renameKey(msgbody, "MANAGE_ADDON_DESCRIPTION", "PROFILE_DESCRIPTION");
           }
           if(msgbody.has("ADDON_PAYLOADS"))
           {
               JSONUtil.renameKey(msgbody, "ADDON_PAYLOADS", "PAYLOADS");
               
               // A payload type is chosen only when PAYLOADS has neither MANAGE_CHROME_ADDONS nor
               // MANAGE_IE_ADDONS. In that case BROWSER_TYPE must be an int, or getInt throws
               // JSONException. BROWSER_TYPE 1 gives 64125, 2 gives 64127, and any other value,
               // such as 3, gives 64126.
               if(!msgbody.getJSONObject("PAYLOADS").has("MANAGE_CHROME_ADDONS") && 
                       !msgbody.getJSONObject("PAYLOADS").has("MANAGE_IE_ADDONS")){
                   if(msgbody.getJSONObject("PAYLOADS").getInt("BROWSER_TYPE")==1){
                        msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64125);
                   }
                   else if(msgbody.getJSONObject("PAYLOADS").getInt("BROWSER_TYPE")==2){
                       msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64127);
                   }
                   else{
                       msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64126);
                   }
               }
           }
       }
       return requestJSON;
   }
    
    /**
     * Keys are matched case-sensitively, so only the exact names checked here are renamed and all
     * other keys are left as they are.
     */
    public static JSONObject toJSONFromRouterResponse(JSONObject json) throws JSONException{
       if(json.has("PROFILE_NAME")){
           JSONUtil.renameKey(json, "PROFILE_NAME", "manage_addOn_name");
       }
       if(json.has("PROFILE_ID")){
           JSONUtil.renameKey(json, "PROFILE_ID", "manage_addOn_id");
       }
       if(json.has("PROFILE_DESCRIPTION")){
           JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "manage_addon_description");
       }
       if(json.has("payloads")){
           JSONUtil.renameKey(json, "payloads", "addon_payloads");
       }
        return json;
    }
}
