package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for ProfileAssociateHandler of the host's profile framework: the members of custom
 * groups a profile goes to, and the removal of a device's association with a collection once
 * the profile has been taken off it (RecentProfileForResource). A failed read or write is logged
 * and thrown as IllegalStateException.
 */
public class ProfileAssociateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    public ProfileAssociateHandler() {
    }

    /**
     * Removes the device's RecentProfileForResource row of the collection.
     */
    public void deleteRecentProfileForResource(long resourceID, long collectionID) {
        final List resources = new ArrayList();
        resources.add(resourceID);
        this.deleteRecentProfileForResourceListCollection(resources, collectionID);
    }

    /**
     * Removes the RecentProfileForResource rows of the collection for the given devices.
     */
    public void deleteRecentProfileForResourceListCollection(List resourceList, Long collectionID) {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in deleteRecentProfileForResourceListCollection", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The member devices of the custom groups (CustomGroupMemberRel), each once, in the order
     * found.
     */
    public List getMemberGroupsId(List groupList) {
        final List members = new ArrayList();
        if (groupList == null || groupList.isEmpty()) {
            return members;
        }
        try {
            final Iterator<Row> rows = SyMUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupList.toArray(), QueryConstants.IN)).getRows("CustomGroupMemberRel");
            while (rows.hasNext()) {
                final Object member = rows.next().get("MEMBER_RESOURCE_ID");
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getMemberGroupsId", ex);
            throw new IllegalStateException(ex);
        }
        return members;
    }
}
