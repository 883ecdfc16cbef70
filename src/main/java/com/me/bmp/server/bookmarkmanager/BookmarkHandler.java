/*
 * Stores a managed bookmark tree as rows on one DataObject, reads it back as nested JSON, and
 * reshapes that JSON into a name/url/children list. Entries with TYPE 20 are folders and entries
 * with TYPE 1 are web domains. addManagedBookmarksInRepo and the recursive addFolder create a site
 * for each entry, add a BookmarkDetails row naming it, and link each folder to its children with
 * WebDomainGroupMapping rows. Every helper reaches the shared DataObject and the config data item
 * id through keys placed in the JSON it is handed. getBookmarkSettings walks configurations from a
 * DataObject down through getFolderDetails and getDomainDetails, and convertToChromeConfiguration
 * flattens the first top-level folder of that result.
 */
package com.me.bmp.server.bookmarkmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkHandler {
    
    WebDomainsUtil webDomainsUtil = new WebDomainsUtil();
    
    public JSONObject addManagedBookmarksInRepo(JSONObject jsonObject) throws JSONException, DataAccessException {
        JSONArray managedAddonArray = jsonObject.optJSONArray("MANAGED_BOOKMARKS");
        DataObject dataObject = DataAccess.constructDataObject();
        // The caller gets this DataObject back in the returned JSON, holding every row added
        // during the walk.
        jsonObject.put("data_object", dataObject);
        JSONArray ids = new JSONArray();

        for (int i = 0; i < managedAddonArray.length(); i++) {
            JSONObject temp = managedAddonArray.getJSONObject(i);
            temp.put("data_object", dataObject);
            // This is copied onto each entry because addOrUpdateInBookMarkConf reads
            // config_data_item_id from the entry it is given.
            temp.put("config_data_item_id", jsonObject.get("config_data_item_id"));
            Integer type = temp.getInt("TYPE");
            // Entries whose TYPE is neither 20 nor 1 are skipped and add no id.
            if (type == 20) {
                ids.put(addFolder(temp));
            } else if (type == 1) {
                // The new web domain id is stored as "id" because addOrUpdateInBookMarkConf reads
                // the site id from that key.
                temp.put("id", addWebdomain(temp));
                ids.put(temp.get("id"));
                addOrUpdateInBookMarkConf(temp);
            }
        }

        // Only top-level ids are listed; ids of nested children appear only in the mapping rows.
        jsonObject.put("bookmark_ids", ids);
        return jsonObject;
    }

    public Long addFolder(JSONObject jsonObject) throws JSONException, DataAccessException {
        JSONObject json = new JSONObject();
        // site_id is read back from this same JSON after addNewSites, so that call must put it
        // there; getLong throws otherwise.
        json.put("site_type", 20);
        new BMPInvDataPopulator().addNewSites(json);

        Long siteId = json.getLong("site_id");
        JSONArray value = jsonObject.getJSONArray("VALUE");
        DataObject dataObject = (DataObject) jsonObject.get("data_object");
        jsonObject.put("id", siteId);
        // The folder's own BookmarkDetails row is added before any of its children are processed.
        addOrUpdateInBookMarkConf(jsonObject);

        for (int i = 0; i < value.length(); i++) {
            JSONObject temp = value.getJSONObject(i);
            JSONObject requestJSON = new JSONObject();
            // Each child gets its own request JSON carrying the parent folder id, so the mapping
            // row links parent to child.
            requestJSON.put("site_id", siteId);
            requestJSON.put("data_object", dataObject);
            temp.put("data_object", dataObject);
            temp.put("config_data_item_id", jsonObject.get("config_data_item_id"));
            Integer type = temp.getInt("TYPE");
            if (type == 20) {
                // Nested folders recurse, and the subfolder's returned site id becomes the child
                // end of the mapping.
                requestJSON.put("child_id", addFolder(temp));
            } else if (type == 1) {
                requestJSON.put("child_id", addWebdomain(temp));
                temp.put("id", requestJSON.get("child_id"));
                addOrUpdateInBookMarkConf(temp);
            }
            // A child of any other TYPE leaves child_id unset, and reading it in
            // updateMappinginBookmark throws JSONException, so every child must be TYPE 20 or 1.
            updateMappinginBookmark(requestJSON);
        }
        return siteId;
    }

    public Long addWebdomain(JSONObject jsonObject) throws JSONException, DataAccessException {
        // For a web domain, VALUE is a single string, whereas for a folder it is an array of child
        // entries.
        Long siteID = webDomainsUtil.addWebDomain(jsonObject.getString("VALUE"));
        return siteID;
    }

    public void addOrUpdateInBookMarkConf(JSONObject jsonObject) throws DataAccessException, JSONException {
        // Each call adds a new row; no existing BookmarkDetails row is looked up or changed.
        Row bookmarkConf = new Row("BookmarkDetails");
        bookmarkConf.set("NAME", jsonObject.getString("NAME"));
        bookmarkConf.set("SITE_ID", jsonObject.get("id"));
        bookmarkConf.set("CONFIG_DATA_ITEM_ID", jsonObject.get("config_data_item_id"));
        ((DataObject) jsonObject.get("data_object")).addRow(bookmarkConf);
    }

    public void updateMappinginBookmark(JSONObject jsonObject) throws DataAccessException, JSONException {
        Row bookmarkConf = new Row("WebDomainGroupMapping");
        bookmarkConf.set("GROUP_ID", jsonObject.get("site_id"));
        bookmarkConf.set("WEB_DOMAIN_ID", jsonObject.get("child_id"));
        ((DataObject) jsonObject.get("data_object")).addRow(bookmarkConf);
    }

    // returns the settings along with payload_id
    public JSONObject getBookmarkSettings(JSONObject jsonObject) throws JSONException, DataAccessException {
        // With a null or empty DataObject, the result is an empty object with neither key.
        DataObject dO = (DataObject) jsonObject.get("data_object");
        JSONObject result = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (dO != null && !dO.isEmpty()) {
            Row confDataItemRow = null;
            Row bkConfRow = null;
            Iterator itr = null;
            // Bookmark configurations are grouped by ConfigDataItem row, and the entries of every
            // group are collected into one array.
            Iterator confItr = dO.getRows("ConfigDataItem");
            Long configDataItemId = -1L;
            while (confItr.hasNext()) {
                confDataItemRow = (Row) confItr.next();
                configDataItemId = (Long) confDataItemRow.get("CONFIG_DATA_ITEM_ID");
                itr = dO.getRows("BookmarkConfigurations", new Criteria(new Column("BookmarkConfigurations", "CONFIG_DATA_ITEM_ID"), configDataItemId,
                        0));
                JSONObject requestTemp = new JSONObject();
                requestTemp.put("data_object", dO);
                while (itr.hasNext()) {
                    bkConfRow = (Row) itr.next();
                    // site_id is set again on every row because getFolderDetails overwrites it on
                    // this shared request object while recursing.
                    requestTemp.put("site_id", bkConfRow.get("SITE_ID"));
                    Row siteRow = dO.getRow("Sites", new Criteria(new Column("Sites", "SITE_ID"), bkConfRow.get("SITE_ID"), 0));
                    int type = (int) siteRow.get("SITE_TYPE");
                    if (type == 20) {
                        jsonArray.put(getFolderDetails(requestTemp));
                    } else if (type == 1) {
                        jsonArray.put(getDomainDetails(requestTemp));
                    }

                }
            }

            result.put("managed_bookmarks", jsonArray);
            // payload_id holds the id of the last ConfigDataItem row visited, or -1 if there were
            // none.
            result.put("payload_id", configDataItemId);
        }

        return result;
    }

    public JSONObject getFolderDetails(JSONObject jsonObject) throws JSONException, DataAccessException {
        JSONObject response = new JSONObject();
        // The folder id is copied into a local first, since the loop below overwrites site_id on
        // the same JSON object before each recursive call.
        Long siteId = jsonObject.getLong("site_id");
        DataObject dataObject = (DataObject) jsonObject.get("data_object");
        Row bookmarkDetails = dataObject.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails", "SITE_ID"), siteId, 0));
        String name = (String) bookmarkDetails.get("NAME");
        response.put("name", name);
        response.put("type", 20);
        JSONArray value = new JSONArray();
        Row siteRow = null;
        // Children are the mapping rows whose GROUP_ID is this folder; those without a Sites row
        // are skipped.
        Iterator siteItr = dataObject.getRows("WebDomainGroupMapping", new Criteria(new Column("WebDomainGroupMapping", "GROUP_ID"), siteId, 0));
        while (siteItr.hasNext()) {
            Row webgroupRow = (Row) siteItr.next();
            Long site_id = (Long) webgroupRow.get("WEB_DOMAIN_ID");
            siteRow = dataObject.getRow("Sites", new Criteria(new Column("Sites", "SITE_ID"), site_id, 0));
            if (siteRow != null) {
                int type = (int) siteRow.get("SITE_TYPE");
                jsonObject.put("site_id", site_id);
                if (type == 20) {
                    value.put(getFolderDetails(jsonObject));
                } else if (type == 1) {
                    value.put(getDomainDetails(jsonObject));
                }
            }

        }
        response.put("value", value);
        // The result has name, type 20 and a value array of child entries, which is the shape
        // convertToChromeConfiguration and getFolderValues expect.
        return response;
    }

    public JSONObject getDomainDetails(JSONObject jsonObject) throws JSONException, DataAccessException {
        JSONObject response = new JSONObject();
        Long siteId = jsonObject.getLong("site_id");
        DataObject dataObject = (DataObject) jsonObject.get("data_object");
        Row bookmarkDetails = dataObject.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails", "SITE_ID"), siteId, 0));
        String name = (String) bookmarkDetails.get("NAME");
        response.put("name", name);
        response.put("type", 1);
        // The site id is used directly as WEB_DOMAIN_ID, so a web domain site and its WebDomains
        // row share one key.
        response.put("value", dataObject.getRow("WebDomains", new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), siteId, 0)).get(
                "WEB_DOMAIN_NAME"));
        return response;
    }

    public JSONArray convertToChromeConfiguration(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray("managed_bookmarks");
        JSONArray responseArray = new JSONArray();
        // A missing or empty managed_bookmarks array gives an empty result.
        if (jsonArray != null && jsonArray.length() > 0) {
            // Only the first top-level entry is used, and it must have a value array as a folder
            // does; any further top-level entries are ignored.
            JSONObject toplevelJSONObject = jsonArray.getJSONObject(0);
            JSONObject temp = new JSONObject();
            // The output starts with a toplevel_name marker, followed by that folder's children at
            // the same level. For example, a top-level folder Work holding link Mail and folder
            // Docs yields [{toplevel_name: Work}, {name: Mail, url: ...}, {name: Docs, children:
            // [...]}].
            temp.put("toplevel_name", toplevelJSONObject.getString("name"));
            responseArray.put(temp);

            JSONArray values = toplevelJSONObject.getJSONArray("value");
            for (int i = 0; i < values.length(); i++) {
                JSONObject tempRequest = values.getJSONObject(i);
                int type = tempRequest.getInt("type");
                if (type == 1) {
                    JSONObject temp1 = new JSONObject();
                    temp1.put("name", tempRequest.getString("name"));
                    temp1.put("url", tempRequest.getString("value"));
                    responseArray.put(temp1);
                } else if (type == 20) {
                    JSONObject temp1 = new JSONObject();
                    temp1.put("name", tempRequest.getString("name"));
                    temp1.put("children", getFolderValues(tempRequest));
                    responseArray.put(temp1);
                }
            }
        }

        return responseArray;
    }

    /**
     * Maps entries the same way as the loop in convertToChromeConfiguration, recursing so that
     * nested folders become nested children arrays; types other than 1 and 20 are dropped.
     */
    private JSONArray getFolderValues(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("value");
        JSONArray response = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tempRequest = jsonArray.getJSONObject(i);
            int type = tempRequest.getInt("type");
            if (type == 1) {
                JSONObject temp = new JSONObject();
                temp.put("name", tempRequest.getString("name"));
                temp.put("url", tempRequest.getString("value"));
                response.put(temp);
            } else if (type == 20) {
                JSONObject temp = new JSONObject();
                temp.put("name", tempRequest.getString("name"));
                temp.put("children", getFolderValues(tempRequest));
                response.put(temp);
            }
        }
        return response;
    }

}
