/*
 * Collects Internet Explorer site-to-zone settings for the IE_SITE_TO_ZONE_PAYLOAD type as strings
 * in a JSONObject. Each setter stores String.valueOf of its Integer under one fixed key, so null
 * becomes "null" and repeating a call overwrites the value. setPayloadContent() passes the object
 * built so far to the inherited overload.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IESiteToZonePayload extends CommonPayload {

    /**
     * The keys written here match the unprefixed keys that IEZonePayload writes, such as
     * Security_zones_map_edit and IntranetName.
     */
    JSONObject payload = new JSONObject();

    public IESiteToZonePayload() {
    }

    public IESiteToZonePayload(String PayloadVersion, String PayloadIdentifier , String PayloadDisplayName) throws JSONException {
        super(PayloadVersion,"IE_SITE_TO_ZONE_PAYLOAD",PayloadIdentifier,PayloadDisplayName);
    }

    public void setSecurityZonesMapEdit(Integer value) throws JSONException{
        payload.put("Security_zones_map_edit",String.valueOf(value));
    }

    public void setSecurityOptionsEdit(Integer value) throws JSONException{
        payload.put("Security_options_edit",String.valueOf(value));
    }

    /**
     * IntranetName takes an Integer like the other setters and is stored as its decimal string, so
     * 1 becomes "1".
     */
    public void setIntranetName(Integer value) throws JSONException{
        payload.put("IntranetName",String.valueOf(value));
    }

    public void setUNCAsIntranet(Integer value) throws JSONException{
        payload.put("UNCAsIntranet",String.valueOf(value));
    }

    public void setProxyByPass(Integer value) throws JSONException{
        payload.put("ProxyByPass",String.valueOf(value));
    }

    public void setAutoDetect(Integer value) throws JSONException{
        payload.put("AutoDetect",String.valueOf(value));
    }

    public void setWarnOnIntranet(Integer value) throws JSONException{
        payload.put("WarnOnIntranet",String.valueOf(value));
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
