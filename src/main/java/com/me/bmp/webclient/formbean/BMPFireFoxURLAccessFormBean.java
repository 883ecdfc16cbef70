package com.me.bmp.webclient.formbean;

import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.server.config.PayloadProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form bean of the URL list payloads (Chrome URL-specific security and content, Chrome URL
 * access, Chrome proxy and Firefox URL access). Their URL list columns hold the site id of a web
 * domain group; the rows are written and read as by the default bean.
 */
public class BMPFireFoxURLAccessFormBean extends BMPDefaultFormBean {

    /**
     * A URL list may come as a JSON array of site ids, as the other site-based payloads send
     * them: the ids must exist in Sites, and the first one is stored. An empty array clears the
     * column. Other values are handled as by the default bean.
     */
    @Override
    public boolean getTransformedFormPropertyValue(final JSONObject multipleConfigForm, final JSONObject dynaForm, final PayloadProperty payloadProperty) throws Exception {
        if (payloadProperty.value instanceof JSONArray) {
            JSONArray siteIds = (JSONArray) payloadProperty.value;
            if (siteIds.length() == 0) {
                payloadProperty.value = null;
                return true;
            }
            new BSPProfileFacade().validateSiteId(siteIds);
            payloadProperty.value = Long.valueOf(siteIds.getLong(0));
            return true;
        }
        return super.getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);
    }
}
