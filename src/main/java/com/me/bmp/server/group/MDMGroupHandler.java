package com.me.bmp.server.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.customgroup.MDMCustomGroupDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom groups of computers, kept in the host's group tables: Resource (RESOURCE_TYPE 101, the
 * group's name), CustomGroup (type, category, description), CustomGroupExtn (creator) and
 * CustomGroupMemberRel (members). The custom group listeners registered with the host's
 * CustomGroupUtil are told of each change.
 */
public class MDMGroupHandler {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /** Resource type of a custom group. */
    public static final int CUSTOM_GROUP_RESOURCE_TYPE = 101;

    /** Platform type of the computers this module manages, and the group type of their groups. */
    private static final int COMPUTER_PLATFORM_TYPE = 1;
    private static final int COMPUTER_GROUP_TYPE = 1;

    private static MDMGroupHandler mdmGroupHandler = null;

    private MDMGroupHandler() {
    }

    public static synchronized MDMGroupHandler getInstance() {
        if (mdmGroupHandler == null) {
            mdmGroupHandler = new MDMGroupHandler();
        }
        return mdmGroupHandler;
    }

    /**
     * Group type for a platform type. Groups are listed by GroupFacade.getGroups with GROUP_TYPE
     * 1, the group of computers (platform type 1), the only platform this module manages.
     */
    public Integer getGroupType(int platformType) {
        if (platformType == COMPUTER_PLATFORM_TYPE) {
            return COMPUTER_GROUP_TYPE;
        }
        throw new APIHTTPException("COM0014", new Object[0]);
    }

    /**
     * Adds a group when resourceId is null, otherwise updates that group. On update only the
     * fields that are set are written (name, type, category, description). resourceIds, when set,
     * becomes the whole member list. The listeners get customGroupAdded for a new group, and
     * customGroupModified with the members added ("newlyAddedResources") and removed
     * ("removedResources") for an update. Returns {RESOURCE_ID, NAME, GROUP_TYPE, GROUP_CATEGORY,
     * DESCRIPTION}.
     */
    public JSONObject addOrUpdateMDMGroup(MDMCustomGroupDetails groupDetails) throws DataAccessException, JSONException, SyMException {
        final long now = System.currentTimeMillis();
        Long groupId = groupDetails.resourceId;
        final boolean isNewGroup = groupId == null;
        if (isNewGroup) {
            final DataObject groupDO = DataAccess.constructDataObject();
            final Row resourceRow = new Row("Resource");
            resourceRow.set("NAME", groupDetails.groupName);
            resourceRow.set("DOMAIN_NETBIOS_NAME", groupDetails.domainName);
            resourceRow.set("RESOURCE_TYPE", CUSTOM_GROUP_RESOURCE_TYPE);
            resourceRow.set("CUSTOMER_ID", groupDetails.customerId);
            resourceRow.set("DB_ADDED_TIME", now);
            // 0 marks a group that was never modified (see GroupFacade.getGroupSummary).
            resourceRow.set("DB_UPDATED_TIME", 0L);
            resourceRow.set("IS_INACTIVE", Boolean.FALSE);
            groupDO.addRow(resourceRow);

            final Row customGroupRow = new Row("CustomGroup");
            customGroupRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
            customGroupRow.set("GROUP_TYPE", groupDetails.groupType);
            customGroupRow.set("GROUP_CATEGORY", groupDetails.groupCategory);
            customGroupRow.set("DESCRIPTION", groupDetails.groupDescription);
            customGroupRow.set("IS_EDITABLE", Boolean.TRUE);
            groupDO.addRow(customGroupRow);

            final Row customGroupExtnRow = new Row("CustomGroupExtn");
            customGroupExtnRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
            customGroupExtnRow.set("CREATED_BY", getLoggedInUserId());
            groupDO.addRow(customGroupExtnRow);
            DataAccess.add(groupDO);
            groupId = (Long) resourceRow.get("RESOURCE_ID");
            logger.log(Level.INFO, "Custom group {0} added with id {1}", new Object[]{groupDetails.groupName, groupId});
        } else {
            final SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("Resource"));
            groupQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            groupQuery.addSelectColumn(new Column(null, "*"));
            groupQuery.setCriteria(new Criteria(new Column("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            final DataObject groupDO = DataAccess.get(groupQuery);
            final Row resourceRow = groupDO.getRow("Resource");
            if (resourceRow == null) {
                throw new APIHTTPException("COM0008", new Object[]{groupId});
            }
            if (groupDetails.groupName != null) {
                resourceRow.set("NAME", groupDetails.groupName);
            }
            resourceRow.set("DB_UPDATED_TIME", now);
            groupDO.updateRow(resourceRow);
            final Row customGroupRow = groupDO.getRow("CustomGroup");
            if (groupDetails.groupType != null) {
                customGroupRow.set("GROUP_TYPE", groupDetails.groupType);
            }
            if (groupDetails.groupCategory != 0) {
                customGroupRow.set("GROUP_CATEGORY", groupDetails.groupCategory);
            }
            if (groupDetails.groupDescription != null) {
                customGroupRow.set("DESCRIPTION", groupDetails.groupDescription);
            }
            groupDO.updateRow(customGroupRow);
            DataAccess.update(groupDO);
        }
        List<Long>[] memberChanges = null;
        if (groupDetails.resourceIds != null) {
            memberChanges = setGroupMembers(groupId, groupDetails.resourceIds);
        }
        final HashMap details = getGroupDetails(groupId);
        final CustomGroupEvent groupEvent = new CustomGroupEvent();
        groupEvent.customGroupID = groupId;
        groupEvent.customerID = details.get("CUSTOMER_ID");
        groupEvent.cgProperties = new HashMap(details);
        if (isNewGroup) {
            CustomGroupUtil.getInstance().invokeListeners(CustomGroupListener::customGroupAdded, groupEvent);
        } else {
            if (memberChanges != null) {
                groupEvent.cgProperties.put("newlyAddedResources", memberChanges[0].toArray(new Long[0]));
                groupEvent.cgProperties.put("removedResources", memberChanges[1].toArray(new Long[0]));
            }
            CustomGroupUtil.getInstance().invokeListeners(CustomGroupListener::customGroupModified, groupEvent);
        }
        final JSONObject response = new JSONObject();
        response.put("RESOURCE_ID", groupId);
        response.put("NAME", details.get("NAME"));
        response.put("GROUP_TYPE", details.get("GROUP_TYPE"));
        response.put("GROUP_CATEGORY", details.get("GROUP_CATEGORY"));
        response.put("DESCRIPTION", details.get("DESCRIPTION"));
        return response;
    }

    /**
     * Makes memberIds the group's whole member list: adds the new ones and removes the others.
     * Returns the members added and the members removed.
     */
    private List<Long>[] setGroupMembers(Long groupId, Long[] memberIds) throws DataAccessException {
        final Criteria groupCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
        final DataObject memberDO = DataAccess.get("CustomGroupMemberRel", groupCriteria);
        final Set<Long> existing = new HashSet<Long>(DBUtil.getColumnValuesAsList(memberDO.getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID"));
        final Set<Long> wanted = new HashSet<Long>(Arrays.asList(memberIds));

        final List<Long> removed = new ArrayList<Long>(existing);
        removed.removeAll(wanted);
        final List<Long> added = new ArrayList<Long>(wanted);
        added.removeAll(existing);

        if (!removed.isEmpty()) {
            DataAccess.delete("CustomGroupMemberRel", groupCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), removed.toArray(), QueryConstants.IN)));
        }
        if (!added.isEmpty()) {
            final DataObject addDO = DataAccess.constructDataObject();
            for (final Long memberId : added) {
                final Row memberRow = new Row("CustomGroupMemberRel");
                memberRow.set("GROUP_RESOURCE_ID", groupId);
                memberRow.set("MEMBER_RESOURCE_ID", memberId);
                addDO.addRow(memberRow);
            }
            DataAccess.add(addDO);
        }
        logger.log(Level.INFO, "Custom group {0}: members added {1}, removed {2}", new Object[]{groupId, added, removed});
        return new List[]{added, removed};
    }

    /**
     * Deletes the groups with their members and details. The listeners get groupDeleted for each
     * group first, while its members can still be read.
     */
    public void deleteGroup(Long[] groupIds) throws SyMException {
        final Object[] ids = groupIds;
        for (final Long groupId : groupIds) {
            final CustomGroupEvent groupEvent = new CustomGroupEvent();
            groupEvent.customGroupID = groupId;
            groupEvent.customerID = getGroupDetails(groupId).get("CUSTOMER_ID");
            groupEvent.cgProperties = new HashMap();
            CustomGroupUtil.getInstance().invokeListeners(CustomGroupListener::groupDeleted, groupEvent);
        }
        try {
            DataAccess.delete("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), ids, QueryConstants.IN));
            DataAccess.delete("CustomGroupExtn", new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), ids, QueryConstants.IN));
            DataAccess.delete("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), ids, QueryConstants.IN));
            DataAccess.delete("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), ids, QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), CUSTOM_GROUP_RESOURCE_TYPE, QueryConstants.EQUAL)));
        } catch (DataAccessException ex) {
            throw new SyMException(500, ex.getMessage(), ex);
        }
        logger.log(Level.INFO, "Custom groups deleted: {0}", Arrays.asList(groupIds));
    }

    /**
     * NAME, RESOURCE_ID, CUSTOMER_ID, DESCRIPTION, GROUP_CATEGORY and GROUP_TYPE of the group; an
     * empty map when there is no such group.
     */
    public HashMap getGroupDetails(Long groupId) throws SyMException {
        final SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("Resource"));
        groupQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        groupQuery.addSelectColumn(new Column(null, "*"));
        groupQuery.setCriteria(new Criteria(new Column("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
        final HashMap details = new HashMap();
        try {
            final DataObject groupDO = DataAccess.get(groupQuery);
            final Row resourceRow = groupDO.getRow("Resource");
            if (resourceRow != null) {
                final Row customGroupRow = groupDO.getRow("CustomGroup");
                details.put("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                details.put("NAME", resourceRow.get("NAME"));
                details.put("CUSTOMER_ID", resourceRow.get("CUSTOMER_ID"));
                details.put("DESCRIPTION", customGroupRow.get("DESCRIPTION"));
                details.put("GROUP_CATEGORY", customGroupRow.get("GROUP_CATEGORY"));
                details.put("GROUP_TYPE", customGroupRow.get("GROUP_TYPE"));
            }
        } catch (DataAccessException ex) {
            throw new SyMException(500, ex.getMessage(), ex);
        }
        return details;
    }

    /**
     * The group's members: member resource id to member name.
     */
    public HashMap<Long, String> getGroupMemberTreeJSON(Long groupId) throws DataAccessException {
        final SelectQuery memberQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        memberQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        memberQuery.addSelectColumn(new Column(null, "*"));
        memberQuery.setCriteria(new Criteria(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
        final DataObject memberDO = DataAccess.get(memberQuery);
        final HashMap<Long, String> members = new HashMap<Long, String>();
        final Iterator memberRows = memberDO.getRows("Resource");
        while (memberRows.hasNext()) {
            final Row resourceRow = (Row) memberRows.next();
            members.put((Long) resourceRow.get("RESOURCE_ID"), (String) resourceRow.get("NAME"));
        }
        return members;
    }

    private Long getLoggedInUserId() {
        try {
            return ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "User id not available for the custom group", ex);
            return null;
        }
    }
}
