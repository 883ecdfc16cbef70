/*
 * Reads and writes the ENABLE_HTTPS server parameter that the HTTPS redirect filter checks.
 */
package com.me.bmp.server.https;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsHandler
{

    public JSONObject updateEnableHttps(JSONObject jsonObject) throws JSONException
    {
        // getString throws JSONException if the key is absent. The value is stored as-is, with no
        // validation.
        String enableHttps=jsonObject.getString("ENABLE_HTTPS");
        SyMUtil.updateSyMParameter("ENABLE_HTTPS", enableHttps);
        return jsonObject;

    }

    public JSONObject getHttpsStatus() throws JSONException
    {
        JSONObject response=new JSONObject();
        String enableHttpsValue=SyMUtil.getSyMParameter("ENABLE_HTTPS");
        Boolean enableHttps=null;
        if(enableHttpsValue!=null)
        {
            enableHttps= Boolean.valueOf(enableHttpsValue);
        }
        // A missing parameter reports false. Boolean.valueOf is true only for "true" in any case,
        // so a value like "yes" also gives false.
        if(enableHttps==null)
        {
            enableHttps=false;
        }
        response.put("ENABLE_HTTPS",enableHttps);
        return response;
    }



}
