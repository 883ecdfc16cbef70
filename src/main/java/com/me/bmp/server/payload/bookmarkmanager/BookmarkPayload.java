/*
 * Builds a bookmark-management payload: the constructor fixes the payload type, and
 * addManagedBookmarkContent turns a persistence DataObject into a Chrome-style managed-bookmark
 * block stored inside the inherited payload JSON.
 */
package com.me.bmp.server.payload.bookmarkmanager;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();
    
    public BookmarkPayload() {
    }

    public BookmarkPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
        super(payloadVersion, "BOOKMARK_MANAGEMENT_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }
    
     /**
      * Wraps the DataObject under "data_object", lets BookmarkHandler read and convert it, and
      * stores the result as its toString() text rather than as nested JSON, with the bar flag as
      * the string "1". The block goes under the key read from the inherited JSON's "PayloadType"
      * entry, and getString throws JSONException if that entry is missing.
      */
     public void addManagedBookmarkContent(DataObject dataObject) throws JSONException, DataAccessException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data_object", dataObject);
        com.me.bmp.server.bookmarkmanager.BookmarkHandler bkhandler = new com.me.bmp.server.bookmarkmanager.BookmarkHandler();
        JSONObject responsePayload = new JSONObject();
        responsePayload.put("ManagedBookmarks", bkhandler.convertToChromeConfiguration(bkhandler.getBookmarkSettings(jsonObject)).toString());
        responsePayload.put("BookmarkBarEnabled", "1");
        getPayloadJSON().put(getPayloadJSON().getString("PayloadType"), responsePayload);
    }
    

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
