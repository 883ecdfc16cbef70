/*
 * Builds a nested JSON listing of native messaging hosts from three tables read with one joined
 * query. getNativeMessagingHosts fetches hosts, their version groups and each group's allowed
 * extension rows into a single DataObject. It then walks that object three levels deep: per host
 * row, the group rows selected by that host's ID, and per group, the extension rows selected by
 * the group ID. The request argument is not read.
 */
package com.me.bmp.server.nativehosts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeHostsHandler {
    /**
     *  Structure 
     * [
  {............................  NativeMessagingHost JSON
    "Name":"",
    "VersionWiseDetails" :[
    {
      "Product Name": "",
      "Version" : "",
      "ExtensionsAllowedToConnect" : [
        "Ext1",
        "Ext2",
        "Ext3"
      ]
    },
    {
      "Product Name": "",
      "Version" : "",
      "ExtensionsAllowedToConnect" : [
              "Ext1",
              "Ext2",
              "Ext3"
      ]
    }
  ]
  },
  {............................ NativeMessagingHost JSON
    "Name":"",
    "VersionWiseDetails" :[
    {
      "Product Name": "",
      "Version" : "",
      "ExtensionsAllowedToConnect" : [
        "Ext1",
        "Ext2",
        "Ext3",
        "Ext4"
      ]
    },
    {
      "Product Name": "",
      "Version" : "",
      "ExtensionsAllowedToConnect" : [
        "Ext4",
        "Ext5",
        "Ext6",
        "Ext7"
    ]
    }
  ]
  }, ...more
  ]
  */
    public JSONArray getNativeMessagingHosts(JSONObject request) throws DataAccessException, JSONException{

        JSONArray responseJSON = new JSONArray();
        // Left joins keep hosts that have no version group, and groups that have no extension
        // rows, in the result.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("NativeMessagingHosts"));
        sq.addJoin(new Join("NativeMessagingHosts", "NativeMessagingHostsVersionGroup",new String[]{"ID"},
                new String[]{"ID"},Join.LEFT_JOIN));
        sq.addJoin(new Join("NativeMessagingHostsVersionGroup", "NativeHostVersionGroupExtensionRel",
                new String[]{"NATIVE_HOST_GROUP_ID"},
                new String[]{"NATIVE_HOST_GROUP_ID"},Join.LEFT_JOIN));

        // Selecting every column brings in the ID, NAME, PRODUCT_NAME, VERSION and ALLOWED_EXTN_ID
        // values read below.
        sq.addSelectColumn(new Column(null, "*"));
        // All nested lookups below read from this one DataObject rather than issuing further
        // queries.
        DataObject DO = DataAccess.get(sq);
        Iterator hostIterator = DO.getRows("NativeMessagingHosts");
        while(hostIterator.hasNext() ){
            //Iterating over 'NativeMessagingHosts'
            Row nativeMessagingHostRow = (Row) hostIterator.next();
            JSONObject json = new JSONObject();
            json.put("Name",nativeMessagingHostRow.get("NAME"));
            // The array is put before the group loop so that a host with no matching group rows
            // ends up with an empty list, not a missing key.
            json.put("VersionWiseDetails",new JSONArray());

            // Ties group rows to their host through the group table's ID column holding the host's
            // ID, matching the join on ID above.
            Criteria crit = new Criteria(new Column("NativeMessagingHostsVersionGroup","ID"),nativeMessagingHostRow.get("ID"),0);
            Iterator groupIterator = DO.getRows("NativeMessagingHostsVersionGroup",crit);
            while(groupIterator.hasNext()){
                //Iterating over 'NativeMessagingHostsVersionGroup'
                Row nativeHostGroupRow = (Row) groupIterator.next();
                JSONObject versionDetails = new JSONObject();
                versionDetails.put("Product Name",nativeHostGroupRow.get("PRODUCT_NAME"));
                versionDetails.put("Version",nativeHostGroupRow.get("VERSION"));


                Criteria extensionCrit = new Criteria(new Column("NativeHostVersionGroupExtensionRel","NATIVE_HOST_GROUP_ID"),nativeHostGroupRow.get("NATIVE_HOST_GROUP_ID"),0);
                Iterator extensionIterator = DO.getRows("NativeHostVersionGroupExtensionRel",extensionCrit);
                // Created up front so that a group with no extension rows still reports an empty
                // ExtensionsAllowedToConnect array; each extension row then appends its
                // ALLOWED_EXTN_ID in iteration order.
                versionDetails.put("ExtensionsAllowedToConnect",new JSONArray());
                while(extensionIterator.hasNext()){
                    //Iterating over 'NativeHostVersionGroupExtensionRel'
                    Row extensionsRelRow = (Row)extensionIterator.next();
                    versionDetails.getJSONArray("ExtensionsAllowedToConnect").put(extensionsRelRow.get("ALLOWED_EXTN_ID"));
                }
                json.getJSONArray("VersionWiseDetails").put(versionDetails);

            }
            responseJSON.put(json);
        }
        return responseJSON;
    }
}
