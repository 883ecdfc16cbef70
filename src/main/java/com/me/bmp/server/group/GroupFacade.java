/*
 * Handles group requests that carry ids in msg_header.resource_identifier and data in msg_body.
 * Creating, updating and deleting groups is handed to MDMGroupHandler, while group membership is
 * read straight from the CustomGroupMemberRel table. Creating and modifying a group first checks
 * the name through isGroupNameAvailable, then passes an MDMCustomGroupDetails to
 * addOrUpdateMDMGroup and writes an event log entry. The create, modify and device-membership
 * calls end by reading back through getGroup or getDevices on the same message, so the caller gets
 * the state just written. Listing and summary build SelectQuery objects and run them on a
 * RelationalAPI connection they close themselves.
 */
package com.me.bmp.server.group;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.paging.PagingUtil;
import com.me.mdm.server.customgroup.MDMCustomGroupDetails;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFacade {

    
    /**
     * This API is used to get the Details of Group
     *
     * @param <JSONObject> message
     * <b>Request JSON Format </b>
     * {
     * "msg_header":{
     * "resource_identifier":{
     * "group_id":1
     * }
     * }
     * }
     *
     *
     * @return <b>Response JSON Format </b> {
     * "NAME": "Group B",
     * "GROUP_ID": 1,
     * "DESCRIPTION": "Friday BOX",
     * "GROUP_CATEGORY": "2",
     * "GROUP_TYPE": 3
     * }
     *
     */
    public JSONObject getGroup(JSONObject message) throws SyMException {
        try {
            // group_id is required: getLong throws JSONException when it or either enclosing
            // object is missing, and the catch below turns that into a 400.
            Long groupId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("group_id");
            HashMap map = MDMGroupHandler.getInstance().getGroupDetails(groupId);
            JSONObject json = new JSONObject();
            json.put("NAME", map.get("NAME"));
            // The handler's map holds the id under RESOURCE_ID; it is returned under GROUP_ID to
            // match the documented response.
            json.put("GROUP_ID", map.get("RESOURCE_ID"));
            json.put("DESCRIPTION", map.get("DESCRIPTION"));
            json.put("GROUP_CATEGORY", map.get("GROUP_CATEGORY"));
            json.put("GROUP_TYPE", map.get("GROUP_TYPE"));
            return json;
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        }
    }

    /**
     * Creates a custom group from msg_body and returns it through getGroup. NAME and PLATFORM_TYPE
     * are required, while DESCRIPTION and RESOURCE_IDS are optional. JSON errors become 400,
     * APIHTTPException validation errors are rethrown unchanged, and any other failure inside the
     * try becomes COM0014.
     */
    public JSONObject addGroup(JSONObject message) throws SyMException {
        try {
            MDMCustomGroupDetails gDetailsFromServer = null;
            JSONObject addMsgBody = message.getJSONObject("msg_body");
            int platformType = addMsgBody.getInt("PLATFORM_TYPE");
            // getString throws when NAME is missing, so by the length check below NAME is always
            // present.
            String groupName = addMsgBody.getString("NAME");
            String groupDescription = addMsgBody.optString("DESCRIPTION");
            gDetailsFromServer = new MDMCustomGroupDetails();
            gDetailsFromServer.groupType = MDMGroupHandler.getInstance().getGroupType(platformType);
            // The limit is measured on the string form of the value, so a 251-character name fails
            // with BSP_COM0001 while 250 characters pass.
            if (addMsgBody.has("NAME") && ((addMsgBody.opt("NAME") + "").length() > 250)) {
                throw new APIHTTPException("BSP_COM0001", new Object[]{"250"});
            }
            if (addMsgBody.has("DESCRIPTION") && (addMsgBody.opt("DESCRIPTION") + "").length() > 250) {
                throw new APIHTTPException("BSP_COM0002", new Object[]{"250"});
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_name", groupName);
            // Only the name is passed here, so the lookup runs without a group_id of its own.
            if (!isGroupNameAvailable(jsonObject)) {
                throw new APIHTTPException("COM0010", new Object[]{groupName});
            }
            JSONArray jsonArrayResourceIds = addMsgBody.optJSONArray("RESOURCE_IDS");
            // An absent or empty RESOURCE_IDS leaves resourceIds unassigned on the details object.
            if (jsonArrayResourceIds != null && jsonArrayResourceIds.length() > 0) {
                gDetailsFromServer.resourceIds = (Long[]) JSONUtil.getInstance().convertLongJSONArrayTOList(jsonArrayResourceIds).toArray(new Long[0]);
            }
            // Category 4 and domain MDM are fixed for groups created here; modifyGroup assigns the
            // same two values.
            gDetailsFromServer.groupCategory = 4;
            gDetailsFromServer.customerId = CustomerInfoUtil.getInstance().getCustomerId();
            gDetailsFromServer.domainName = "MDM";
            gDetailsFromServer.groupDescription = groupDescription;
            gDetailsFromServer.groupPlatformType = platformType;
            gDetailsFromServer.groupName = groupName;
            JSONObject addResponseJSON = MDMGroupHandler.getInstance().addOrUpdateMDMGroup(gDetailsFromServer);
            //Adding the resource id to the message header                             
            JSONObject msgHeader = message.getJSONObject("msg_header");
            // msg_header.resource_identifier must already exist in the request. The new
            // RESOURCE_ID is written into it so that the final getGroup(message) reads the group
            // just created.
            JSONObject resourceIdentity = msgHeader.getJSONObject("resource_identifier");
            resourceIdentity.put("group_id", addResponseJSON.getLong("RESOURCE_ID"));
            msgHeader = message.getJSONObject("msg_header");
            msgHeader.put("resource_identifier", resourceIdentity);
            message.put("msg_header", msgHeader);

            // The event entry is built only after addOrUpdateMDMGroup has returned, using the
            // stored customer id and group name.
            JSONObject eventLog = new JSONObject();
            eventLog.put("event_id", 50201);
            eventLog.put("customer_id", gDetailsFromServer.customerId);
            eventLog.put("remarks", "desktopcentral.admin.customGroup.created_successfuly");
            eventLog.put("remarks_args", gDetailsFromServer.groupName);
            eventLog.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));

            BMPEventLogHandler.getInstance().BMPEventLogEntry(eventLog);
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception e) {
            throw new APIHTTPException("COM0014", new Object[0]);
        }
        // getGroup is called outside the try, so its own SyMException reaches the caller without
        // being remapped.
        return getGroup(message);
    }

    /**
     * Updates the name, description, platform type and members of the group named by
     * msg_header.resource_identifier.group_id, then returns it through getGroup. Only
     * JSONException is remapped, to 400; every other exception, including COM0010 for a name
     * already in use, propagates as thrown.
     */
    public JSONObject modifyGroup(JSONObject message) throws Exception {
        try {
            Long groupId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("group_id");
            MDMCustomGroupDetails gDetailsFromServer = null;
            JSONObject addMsgBody = message.getJSONObject("msg_body");
            int platformType = addMsgBody.getInt("PLATFORM_TYPE");
            String groupName = addMsgBody.getString("NAME");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_name", groupName);
            // Passing group_id adds a RESOURCE_ID criterion for this group to the name lookup.
            jsonObject.put("group_id", groupId);
            if (!isGroupNameAvailable(jsonObject)) {
                throw new APIHTTPException("COM0010", new Object[]{groupName});
            }
            String groupDescription = addMsgBody.optString("DESCRIPTION");
            gDetailsFromServer = new MDMCustomGroupDetails();
            gDetailsFromServer.resourceId = groupId;
            // If the body has no RESOURCE_IDS, or an empty array, the current members are kept:
            // the keys of getGroupMemberTreeJSON become the member list. That method is called
            // twice, once for the keys and once to size the array.
            JSONArray jsonArrayResourceIds = addMsgBody.optJSONArray("RESOURCE_IDS");
            if (jsonArrayResourceIds != null && jsonArrayResourceIds.length() > 0) {
                gDetailsFromServer.resourceIds = (Long[]) JSONUtil.getInstance().convertLongJSONArrayTOList(jsonArrayResourceIds).toArray(new Long[0]);
            } else {
                gDetailsFromServer.resourceIds = (Long[]) (MDMGroupHandler.getInstance().getGroupMemberTreeJSON(groupId).keySet()).toArray(new Long[MDMGroupHandler.getInstance().getGroupMemberTreeJSON(groupId).keySet().size()]);
            }
            gDetailsFromServer.groupType = MDMGroupHandler.getInstance().getGroupType(platformType);
            gDetailsFromServer.groupCategory = 4;
            gDetailsFromServer.customerId = CustomerInfoUtil.getInstance().getCustomerId();
            gDetailsFromServer.domainName = "MDM";
            gDetailsFromServer.groupDescription = groupDescription;
            gDetailsFromServer.groupPlatformType = platformType;
            gDetailsFromServer.groupName = groupName;
            // The returned JSON is not needed here, because the id is already known from the
            // header.
            MDMGroupHandler.getInstance().addOrUpdateMDMGroup(gDetailsFromServer);

            JSONObject eventLog = new JSONObject();
            eventLog.put("event_id", 50202);
            eventLog.put("customer_id", gDetailsFromServer.customerId);
            eventLog.put("remarks", "desktopcentral.admin.customGroup.updated_successfully");
            eventLog.put("remarks_args", gDetailsFromServer.groupName);
            eventLog.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));

            BMPEventLogHandler.getInstance().BMPEventLogEntry(eventLog);
            // Reads back through the same header group_id that was used for the update.
            return getGroup(message);
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        }
    }

    /**
     * Deletes the single group named in the header or, when the header has no non-zero group_id,
     * every id in msg_body.GROUP_IDS. One event log entry is written per group before the delete.
     */
    public void deleteGroups(JSONObject message) throws SyMException {
        try {
            // optLong gives 0 for a missing group_id, and 0 selects the GROUP_IDS branch below.
            Long groupId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("group_id");
            HashSet<Long> groupIds = null;

            // One event object is reused for every group; remarks_args and user_name are
            // overwritten on each pass before the entry is written.
            JSONObject eventLog = new JSONObject();
            eventLog.put("event_id", 50203);
            eventLog.put("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
            eventLog.put("remarks", "desktopcentral.admin.customGroup.deleted_successfully");

            if (groupId != 0) {
                groupIds = new HashSet<Long>(Arrays.asList(new Long[]{groupId}));
            } else {
                JSONObject msgBody = message.getJSONObject("msg_body");
                // Collecting into a HashSet drops repeated ids, so GROUP_IDS [7, 7] logs and
                // deletes group 7 once.
                groupIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(msgBody.getJSONArray("GROUP_IDS")));
            }

            Iterator itr = groupIds.iterator();
            String groupName;

            while (itr.hasNext()) {
                // Names are looked up before deleteGroup runs at the end of the method.
                groupName = ResourceDataProvider.getResourceName((Long) itr.next());
                eventLog.put("remarks_args", groupName);
                eventLog.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));
                BMPEventLogHandler.getInstance().BMPEventLogEntry(eventLog);
            }

            // All groups are removed in one call after every log entry is written; if name lookup
            // or logging throws, no group is deleted.
            MDMGroupHandler.getInstance().deleteGroup(groupIds.toArray(new Long[0]));
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        }
    }

    /**
     * Returns the member ids of the header's group, or of every group in msg_body.GROUP_IDS,
     * chosen the same way as in deleteGroups. JSON errors give 400 and all other failures give
     * 500.
     */
    public JSONObject getDevices(JSONObject message) throws SyMException {
        try {
            Long groupId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("group_id");
            HashSet<Long> groupIds = null;
            if (groupId != 0) {
                groupIds = new HashSet<Long>(Arrays.asList(new Long[]{groupId}));
            } else {
                JSONObject msgBody = message.getJSONObject("msg_body");
                groupIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(msgBody.getJSONArray("GROUP_IDS")));
            }
            JSONObject deviceObject = new JSONObject();
            // This is a list, not a set, so a device that belongs to two requested groups appears
            // twice in device_ids.
            List allDeviceIds = new ArrayList();
            for (Long groupID : groupIds) {
                // Loads every CustomGroupMemberRel row for the group through the persistence layer
                // and keeps only the MEMBER_RESOURCE_ID values.
                allDeviceIds.addAll(DBUtil.getColumnValuesAsList(BSPUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, 0)).getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID"));
            }
            deviceObject.put("device_ids", JSONUtil.getInstance().convertListToJSONArray(allDeviceIds));
            return deviceObject;
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        } catch (Exception ex) {
            throw new SyMException(500, null, null);
        }
    }

    /**
     * Adds DEVICE_IDS to each group in GROUP_IDS (both required in msg_body) by rewriting each
     * group's full member list through addOrUpdateMDMGroup.
     */
    public JSONObject addDevices(JSONObject message) throws SyMException {
        try {
            HashSet<Long> groupIds = null;
            HashSet<Long> deviceIds = null;
            groupIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("GROUP_IDS")));
            deviceIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("DEVICE_IDS")));
            MDMCustomGroupDetails groupDetails;
            for (Long groupID : groupIds) {
                groupDetails = new MDMCustomGroupDetails();
                groupDetails.resourceId = groupID;
                // The group's stored type, description, name and customer are copied in, so the
                // update call receives them along with the new member list.
                HashMap map = MDMGroupHandler.getInstance().getGroupDetails(groupID);
                groupDetails.groupType = (Integer) map.get("GROUP_TYPE");
                groupDetails.groupDescription = (String) map.get("DESCRIPTION");
                groupDetails.groupName = (String) map.get("NAME");
                groupDetails.customerId = (Long) map.get("CUSTOMER_ID");
                // Requested devices plus the group's current members
                HashSet<Long> memberIds = new HashSet<Long>(deviceIds);
                // Union with the stored members: stored {1, 2} plus requested {2, 3} gives {1, 2,
                // 3}, and the set keeps 2 once.
                memberIds.addAll(DBUtil.getColumnValuesAsList(BSPUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, 0)).getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID"));
                groupDetails.resourceIds = (Long[]) memberIds.toArray(new Long[0]);
                MDMGroupHandler.getInstance().addOrUpdateMDMGroup(groupDetails);
            }
            // getDevices reads the header group_id first, so when it is set and non-zero the
            // response lists only that group rather than every group just changed.
            return getDevices(message);
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        } catch (Exception ex) {
            throw new SyMException(500, null, null);
        }
    }

    /**
     * Removes DEVICE_IDS from each group in GROUP_IDS (both required in msg_body) by storing each
     * group's remaining members through addOrUpdateMDMGroup.
     */
    public JSONObject deleteDevices(JSONObject message) throws SyMException {
        try {
            HashSet<Long> groupIds = null;
            HashSet<Long> deviceIds = null;
            groupIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("GROUP_IDS")));
            deviceIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(message.getJSONObject("msg_body").getJSONArray("DEVICE_IDS")));
            MDMCustomGroupDetails groupDetails;
            for (Long groupID : groupIds) {
                groupDetails = new MDMCustomGroupDetails();
                // Only resourceId and resourceIds are filled in here, whereas addDevices also
                // copies the group's type, description, name and customer.
                groupDetails.resourceId = groupID;
                // The group's current members minus the devices to remove
                HashSet<Long> memberIds = new HashSet<Long>(DBUtil.getColumnValuesAsList(BSPUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, 0)).getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID"));
                // Stored {1, 2, 3} minus {2, 4} leaves {1, 3}; ids that are not members are
                // ignored. Removing every member passes an empty array.
                memberIds.removeAll(deviceIds);
                groupDetails.resourceIds = (Long[]) memberIds.toArray(new Long[0]);
                MDMGroupHandler.getInstance().addOrUpdateMDMGroup(groupDetails);
            }
            // Uses the same header-first group selection as addDevices.
            return getDevices(message);
        } catch (JSONException ex) {
            throw new SyMException(400, null, null);
        } catch (Exception ex) {
            throw new SyMException(500, null, null);
        }
    }

    /**
     * Returns one page of custom groups as group_id and NAME pairs, plus a paging block when any
     * rows match. The map holds the optional platform and search keys, and skip-token, limit,
     * offset and request_url for paging. Failures inside the try become SyMException 500.
     */
    public JSONObject getGroups(HashMap map) throws SyMException, JSONException {
        JSONObject mapData = new JSONObject();
        JSONObject responseJSon = new JSONObject();
        JSONObject json = new JSONObject();
        JSONObject filtersjson = new JSONObject();
        filtersjson.put("skip-token", map.get("skip-token"));
        filtersjson.put("limit", map.get("limit"));
        filtersjson.put("offset", map.get("offset"));
        json.put("filters", filtersjson);
        json.put("request_url", map.get("request_url"));
        responseJSon.put("msg_header", json);

        // getPagingParams takes a request-shaped JSON, which is why the map values were wrapped
        // into msg_header.filters and msg_header.request_url above. This runs before the try, so
        // its JSONException reaches the caller directly.
        PagingUtil pUtil = APIUtil.getNewInstance().getPagingParams(responseJSon);
        JSONObject nodeList = null;
        JSONArray deviceList = new JSONArray();
        JSONObject returnObj = new JSONObject();
        Connection con = null;
        DataSet ds = null;
        try {
            String platform = "";
            String searchKey = null;
            // A missing platform stays empty and adds no type condition.
            if (map.containsKey("platform")) {
                platform = map.get("platform").toString();
            }
            if (map.containsKey("search")) {
                searchKey = map.get("search").toString();
            }

            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
            Join customGroupResourceJoin = new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(customGroupResourceJoin);

            Criteria device_Criteria = null;

            Criteria searchCriteria = null;

            // These two GROUP_CATEGORY conditions are ANDed onto whatever platform and search
            // conditions apply.
            Criteria excludeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, 1)
                    .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, 1));

            // Platform names are compared case-insensitively and map to GROUP_TYPE values: ios 3,
            // android 4, windows 5. Any other value adds no type condition.
            if (platform.equalsIgnoreCase("ios")) {
                device_Criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 3, 0);
            } else if (platform.equalsIgnoreCase("android")) {
                device_Criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 4, 0);
            } else if (platform.equalsIgnoreCase("windows")) {
                device_Criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 5, 0);
            }

            if (searchKey != null) {
                // The search is applied to the group's Resource NAME, which the inner join above
                // makes available.
                searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), searchKey, 12);
            }

            if (device_Criteria != null && searchCriteria != null) {
                query.setCriteria(device_Criteria.and(searchCriteria));
            } else if (device_Criteria != null) {
                query.setCriteria(device_Criteria);
            } else if (searchCriteria != null) {
                query.setCriteria(searchCriteria);
            }

            Criteria filter = query.getCriteria();
            if (filter == null) {
                query.setCriteria(excludeCriteria);
            } else {
                query.setCriteria(query.getCriteria().and(excludeCriteria));
            }
            // By this point the query always has a criterion, so the GROUP_TYPE value 1 condition
            // is ANDed onto the others.
            if (query.getCriteria() == null) {
                query.setCriteria(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0));
            } else {
                query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0)));
            }
            // The query first runs as a distinct count of group ids to size the paging block; when
            // the count is 0 no paging key is added.
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID").distinct().count());
            int dataCount = DBUtil.getRecordCount(query);
            if (dataCount != 0) {
                nodeList = pUtil.getPagingJSON(dataCount);
                if (nodeList != null) {
                    returnObj.put("paging", nodeList);
                }
            }
            // The same query object is reused for the page: the count column is removed, then the
            // range and the row columns are added.
            query.removeSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID").distinct().count());

            // Start index and limit come from the paging parameters parsed before the try.
            query.setRange(new Range(pUtil.getStartIndex(), pUtil.getLimit()));

            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "DESCRIPTION"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "IS_EDITABLE"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            query.addSelectColumn(Column.getColumn("Resource", "IS_INACTIVE"));
            query.addSelectColumn(Column.getColumn("Resource", "DB_ADDED_TIME"));
            query.addSelectColumn(Column.getColumn("Resource", "DB_UPDATED_TIME"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            // Sorting on RESOURCE_ID keeps the row order the same from one page to the next.
            query.addSortColumn(new SortColumn("CustomGroup", "RESOURCE_ID", true));

            RelationalAPI relapi = RelationalAPI.getInstance();
            con = relapi.getConnection();
            ds = relapi.executeQuery(query, con);
            while (ds.next()) {
                JSONObject aObj = new JSONObject();
                // Only the id and name go into each result entry, although more columns are
                // selected.
                aObj.put("group_id", ds.getValue("RESOURCE_ID"));
                aObj.put("NAME", ds.getValue("NAME"));
                deviceList.put(aObj);
            }
            returnObj.put("groups", deviceList);
            mapData = returnObj;
        } catch (Exception e) {
            throw new SyMException(500, e.getMessage(), e);
        } finally {
            // Runs after success or failure, so the connection and data set opened above are
            // handed back in every case.
            CustomGroupUtil.getInstance().closeConnection(con, ds);
        }
        return mapData;
    }

    /**
     * Returns group_summary for one group: the count of members that match the DC-enabled
     * criteria, the creator's first name, the last modified time, the name, and the profile and
     * app counts. group_id in the header is required, and failures inside the try become
     * SyMException 500.
     */
    public Object getGroupSummary(JSONObject message) throws JSONException,SyMException{
        Long group_id =  message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("group_id");
        
        SelectQuery profile_count = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
        profile_count.setCriteria(new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), group_id, 0));
        Column prcount = (new Column("RecentProfileForGroup", "PROFILE_ID")).count();
        prcount.setColumnAlias("profileCount");
        profile_count.addSelectColumn(prcount);

        SelectQuery dev_count = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        // Inner joins keep only members that have ManagedComputer and ManagedResourceBsp rows, and
        // the group and BMPCriteria conditions then filter them, giving a single COUNT row.
        dev_count.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        dev_count.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
        dev_count.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), group_id, 0).and(BMPCriteria.getDCEnabledCriteria()));
        Column dcount = (new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID")).count();
        dcount.setColumnAlias("deviceCount");
        dev_count.addSelectColumn(dcount);

        SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("Resource"));
        // Left joins keep the group row even with no extension, profile summary or creator user.
        // The missing columns come back null, and org.json's put with a null value leaves that key
        // out. AaaUser is reached through CustomGroupExtn.CREATED_BY, so created_by needs the
        // extension row.
        groupQuery.addJoin(new Join("Resource", "CustomGroupExtn", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        groupQuery.addJoin(new Join("Resource","BSPResourceToProfileSummary", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
        groupQuery.addJoin(new Join("CustomGroupExtn", "AaaUser", new String[]{"CREATED_BY"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        groupQuery.addSelectColumn(new Column("Resource", "DB_ADDED_TIME"));
        groupQuery.addSelectColumn(new Column("Resource", "DB_UPDATED_TIME"));
        groupQuery.addSelectColumn(new Column("Resource", "NAME"));
        groupQuery.addSelectColumn(new Column("AaaUser", "FIRST_NAME"));
        groupQuery.addSelectColumn(new Column("BSPResourceToProfileSummary", "PROFILE_COUNT"));
        groupQuery.addSelectColumn(new Column("BSPResourceToProfileSummary", "APP_COUNT"));
        
        groupQuery.setCriteria(new Criteria(new Column("Resource", "RESOURCE_ID"),group_id,0));
                        
        Connection conn = null;
        JSONObject invcounts = new JSONObject();
        RelationalAPI rapi = RelationalAPI.getInstance();
        DataSet ds = null;
        try {
            // Both queries run on one connection; the first data set is closed before the second
            // query runs.
            conn = rapi.getConnection();
            ds = rapi.executeQuery(dev_count, conn);
            // When a query returns no row, its keys are left out of group_summary.
            if ((ds.next())) {
                invcounts.put("device_count", ds.getValue("deviceCount"));
            }
            ds.close();

            ds = rapi.executeQuery(groupQuery, conn);
            if ((ds.next())) {
                invcounts.put("created_by", ds.getValue("FIRST_NAME"));
                // An updated time of 0 is treated as never updated, so the added time is shown:
                // added 1000 with updated 0 formats 1000, while updated 5000 formats 5000.
                if(((Long)ds.getValue("DB_UPDATED_TIME")) == 0){
                    invcounts.put("modified_time", DateTimeUtil.longdateToString((Long) ds.getValue("DB_ADDED_TIME"),BMPDefaults.defaultTimeFormat));
                }else{
                    invcounts.put("modified_time", DateTimeUtil.longdateToString((Long) ds.getValue("DB_UPDATED_TIME"),BMPDefaults.defaultTimeFormat));
                }
                invcounts.put("group_name", ds.getValue("NAME"));
                invcounts.put("profile_count", ds.getValue("PROFILE_COUNT"));
                invcounts.put("extension_distributed_count", ds.getValue("APP_COUNT"));
                
            }
            ds.close();
            JSONObject response = new JSONObject();
            response.put("group_summary", invcounts);
            return response;
        } catch (Exception ex) {
            throw new SyMException(500, ex.getMessage(), ex);
        } finally {
            // Only the connection is closed here, and an error while closing is ignored so it does
            // not replace the return value or the exception being thrown.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception exception) {
                }
            }
        }
    }
    
    /**
     * Returns true when no Resource row of type 101 with this name is found, with an extra
     * RESOURCE_ID condition when a group id is involved. A name is unavailable as soon as one
     * matching row exists.
     */
    public boolean isGroupNameAvailable(JSONObject jsonObject) throws Exception{
        String groupName = jsonObject.getString("group_name");
        // optLong returns 0 for a missing id and the result is autoboxed, so group_id is never
        // null. A missing id therefore still adds the RESOURCE_ID condition with value 0, and only
        // an explicit -1 skips it.
        Long group_id = jsonObject.optLong("group_id");
        Criteria nameCr = new Criteria(new Column("Resource", "NAME"), groupName, 0).and(new Criteria(new Column("Resource", "RESOURCE_TYPE"), 101, 0));
        if (group_id != null && group_id != -1) {
            nameCr = nameCr.and(new Criteria(new Column("Resource", "RESOURCE_ID"), group_id, 1));
        }
        DataObject resDO = SyMUtil.getPersistence().get("Resource", nameCr);
        // The first matching RESOURCE_ID is enough to decide; when the result is empty the name
        // counts as available.
        Object groupId = resDO.isEmpty() ? null : resDO.getFirstValue("Resource", "RESOURCE_ID");
        if (groupId == null) {
            return true;
        } else {
            return false;
        }
    }
}
