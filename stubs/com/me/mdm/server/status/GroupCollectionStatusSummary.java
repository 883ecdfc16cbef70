package com.me.mdm.server.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for GroupCollectionStatusSummary of the host's profile framework: per custom group and
 * collection, how many member devices the collection is in each status on (table
 * GroupCollnStatusSummary, counted from CollnToResources).
 */
public class GroupCollectionStatusSummary {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    private static final GroupCollectionStatusSummary INSTANCE = new GroupCollectionStatusSummary();

    public static GroupCollectionStatusSummary getInstance() {
        return INSTANCE;
    }

    /**
     * Recounts the summary of the collection for each of the groups. A failed read or write is
     * logged and thrown as IllegalStateException.
     */
    public void updateGroupCollectionStatusSummary(List groupList, Long collectionID) {
        if (groupList == null) {
            return;
        }
        try {
            for (final Object group : groupList) {
                final List single = new ArrayList();
                single.add(group);
                final List members = new ProfileAssociateHandler().getMemberGroupsId(single);
                final Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
                if (!members.isEmpty()) {
                    final Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), members.toArray(), QueryConstants.IN));
                    final Iterator<Row> rows = SyMUtil.getPersistence().get("CollnToResources", criteria).getRows("CollnToResources");
                    while (rows.hasNext()) {
                        final Integer status = (Integer) rows.next().get("STATUS");
                        if (status != null) {
                            counts.merge(status, 1, Integer::sum);
                        }
                    }
                }
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("GroupCollnStatusSummary", "GROUP_ID"), group, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("GroupCollnStatusSummary", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)));
                if (!counts.isEmpty()) {
                    final DataObject summaryDO = SyMUtil.getPersistence().constructDataObject();
                    for (final Map.Entry<Integer, Integer> count : counts.entrySet()) {
                        final Row row = new Row("GroupCollnStatusSummary");
                        row.set("GROUP_ID", group);
                        row.set("COLLECTION_ID", collectionID);
                        row.set("STATUS", count.getKey());
                        row.set("RESOURCE_COUNT", count.getValue());
                        summaryDO.addRow(row);
                    }
                    SyMUtil.getPersistence().add(summaryDO);
                }
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in updateGroupCollectionStatusSummary", ex);
            throw new IllegalStateException(ex);
        }
    }
}
