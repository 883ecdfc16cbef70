/*
 * Stores security zone settings for one user on a resource. populateInventoryData walks an array
 * of zones, turns each zone name into a numeric id, and creates the named JsonTableMapper class by
 * reflection for every recognised settings category. Each category object is stamped with the zone
 * id, the user id and any existing primary key for that user and zone in the mapper's table, then
 * passed to the populator singleton. init must fill the lookup maps before they are read, and any
 * failure ends the whole run with false.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;
import com.me.bmp.server.inv.util.JsonTableMapper;
import com.me.bmp.server.util.BSPUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneDetailsBMPImpl implements BMPInventory {

    /**
     * Category keys expected inside each zone's "Zone Settings" object. Keys not listed here are
     * skipped.
     */
    private final String ieZoneSettingsActivex = "ActiveX controls and plug-ins";
    private final String ieZoneSettingsDotNet  = ".NET Framework";
    private final String ieZoneSettingsDownloads = "Downloads";
    private final String ieZoneSettingsMiscellaneous  = "Miscellaneous";
    private final String ieZoneSettingsScripting = "Scripting";
    private final String ieZoneSettingsUserAuth = "User Authentication";

    /**
     * Fully qualified names loaded with Class.forName, so renaming or moving a mapper class breaks
     * the lookup at run time rather than at compile time.
     */
    private final String ieZoneActivexMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsActiveXMapper";
    private final String ieZoneUserAuthMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsUserAuthMapper";
    private final String ieZoneDotNetMapperClass = "com.me.bmp.server.inv.util.IEDotNETFrameworkMapper";
    private final String ieZoneDownloadsMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsDownloads";
    private final String ieZoneMiscellaneousMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsMiscellaneousMapper";
    private final String ieZoneScriptingMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsScriptingMapper";

    /**
     * Zone names as they appear in each entry's "Zone" field; init maps them to ids 1 to 4.
     */
    private final String localintranet = "Local intranet";
    private final String trustedsite = "Trusted sites";
    private final String internet   = "Internet";
    private final String restrictedsites = "Restricted sites";

    /**
     * Both maps start empty and are filled only by init. bmpZoneSettingMapper holds whichever
     * mapper was created last.
     */
    private final HashMap<String, String> instiantiateInventoryImpl = new HashMap<>();
    private final HashMap<String,Long> zoneMapper = new HashMap<>();
    private JsonTableMapper bmpZoneSettingMapper = null;
    public Logger logger = Logger.getLogger("BMPInventoryLogger");

    // Maps each zone setting category to its mapper class, and each zone name to its zone id
    private void init(){
        // init runs on every populate call. Because put overwrites, repeated calls leave the same
        // six category entries and four zone entries.
        instiantiateInventoryImpl.put(ieZoneSettingsActivex, ieZoneActivexMapperClass);
        instiantiateInventoryImpl.put(ieZoneSettingsDotNet, ieZoneDotNetMapperClass);
        instiantiateInventoryImpl.put(ieZoneSettingsDownloads, ieZoneDownloadsMapperClass);
        instiantiateInventoryImpl.put(ieZoneSettingsMiscellaneous, ieZoneMiscellaneousMapperClass);
        instiantiateInventoryImpl.put(ieZoneSettingsScripting, ieZoneScriptingMapperClass);
        instiantiateInventoryImpl.put(ieZoneSettingsUserAuth, ieZoneUserAuthMapperClass);

        zoneMapper.put(localintranet, 1L);
        zoneMapper.put(trustedsite, 2L);
        zoneMapper.put(internet, 3L);
        zoneMapper.put(restrictedsites, 4L);
    }

    /**
     * Reads COMPUTER_USER_ID from the first UsersInComputer row filtered on the inventory object's
     * resource id and user name. user_zone_primary_key calls this again, so the query runs once up
     * front and once more per stored category.
     */
    private Long getUserId(BMPInvdetails inventoryObject) throws DataAccessException{
        SelectQuery sq = new SelectQueryImpl(new Table("UsersInComputer"));
        Criteria cr = new Criteria(Column.getColumn("UsersInComputer", "MANAGED_RESOURCE_ID"), inventoryObject.resourceId, 0);
        Criteria cr2 = new Criteria(Column.getColumn("UsersInComputer", "NAME"), inventoryObject.userName, 0);
        sq.setCriteria(cr.and(cr2));
        sq.addSelectColumn(Column.getColumn("UsersInComputer", "*"));

        DataObject dataObject = BSPUtil.getPersistence().get(sq);
        return (Long) dataObject.getFirstValue("UsersInComputer", "COMPUTER_USER_ID");

    }

    // Returns the existing row's primary key for this user and zone, or null if none is found
    private Long user_zone_primary_key (BMPInvdetails inventoryObject, String tablename, Long zoneId) throws DataAccessException{
        // The table name comes from the mapper's "Table" entry, so each category looks in its own
        // table for a row with this user and zone.
        SelectQuery sq = new SelectQueryImpl(new Table(tablename));
        Criteria cr = new Criteria(Column.getColumn(tablename, "COMPUTER_USER_ID"), getUserId(inventoryObject), 0);
        Criteria cr2 = new Criteria(Column.getColumn(tablename, "ZONE_ID"), zoneId, 0);
        sq.setCriteria(cr.and(cr2));
        sq.addSelectColumn(Column.getColumn(tablename, "*"));

        DataObject dataObject = BSPUtil.getPersistence().get(sq);
        try{
            return (Long) dataObject.getFirstValue(tablename, "PRIMARY_ID");
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject)  {
        try{
            // Without init, every zone id and class name lookup would return null and no category
            // would be stored.
            init();
            Long userId = getUserId(inventoryObject);
            BMPInvDataPopulator invDataPopulator = BMPInvDataPopulator.getInstance();
            JSONArray invdata = (JSONArray)inventoryObject.strData;

            for(int i=0; i<invdata.length(); i++){
                JSONObject zoneData = invdata.getJSONObject(i);
                // A zone name missing from zoneMapper gives a null id rather than an error.
                Long zoneId = zoneMapper.get(zoneData.getString("Zone"));
                JSONObject data = zoneData.getJSONObject("Zone Settings");

                Iterator <String> iter = data.keys();
                while ( iter.hasNext() ) {
                    String key = iter.next();
                    String className = instiantiateInventoryImpl.get(key);
                    // Category keys with no mapper class fall through without any store call.
                    if(className != null){
                        // newInstance needs an accessible no-argument constructor. A missing class
                        // or a failed instantiation lands in the catch below.
                        bmpZoneSettingMapper = (JsonTableMapper) Class.forName(className).newInstance();
                        JSONObject dO = data.getJSONObject(key);
                        dO.put("Zone",zoneId);
                        dO.put("UserId",userId);

                        // Example: for the "Scripting" category of "Trusted sites", zone id 2 is
                        // used to search the scripting mapper's table. A found id is added as
                        // "primaryKey"; otherwise that key is left out.
                        Long p_id = user_zone_primary_key(inventoryObject,
                                (String)bmpZoneSettingMapper.getMapper().get("Table"), zoneId);

                        if(p_id != null){
                            dO.put("primaryKey", p_id);
                        }

                        // A false result is turned into an exception so it shares the catch path.
                        // Categories stored before it are not undone here.
                        if (!invDataPopulator.addorUpdateZoneDetails(inventoryObject.resourceId, bmpZoneSettingMapper, dO)){
                            throw new Exception();
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception in populating the Zone Data -->", e);
            return false;
        }

    }
}
