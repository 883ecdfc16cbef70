package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for MDMUtil of the host's profile framework: the persistence, and the details
 * (Profile columns) of profiles. A failed read is logged and thrown as IllegalStateException.
 */
public class MDMUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    private static final MDMUtil INSTANCE = new MDMUtil();

    public static MDMUtil getInstance() {
        return INSTANCE;
    }

    public static Persistence getPersistence() {
        try {
            return SyMUtil.getPersistence();
        } catch (DataAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The Profile columns (column name to value, nulls left out) of each profile among the
     * comma-separated ids that exists, in the order of the ids.
     */
    public ArrayList getProfileDetails(String profileIDs) {
        final ArrayList details = new ArrayList();
        final String[] ids = profileIDs.split(",");
        final List<Row> rows = this.readProfiles(ids);
        for (final String id : ids) {
            for (final Row row : rows) {
                if (String.valueOf(row.get("PROFILE_ID")).equals(id.trim())) {
                    details.add(toMap(row));
                }
            }
        }
        return details;
    }

    /**
     * The Profile columns (column name to value, nulls left out) of the profile; empty when it
     * does not exist.
     */
    public HashMap getProfileDetails(Long profileID) {
        final List<Row> rows = this.readProfiles(new Object[]{profileID});
        return rows.isEmpty() ? new HashMap() : toMap(rows.get(0));
    }

    private List<Row> readProfiles(final Object[] ids) {
        try {
            final List<Row> rows = new ArrayList<Row>();
            final Iterator<Row> iterator = getPersistence().get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), ids, QueryConstants.IN)).getRows("Profile");
            while (iterator.hasNext()) {
                rows.add(iterator.next());
            }
            return rows;
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading profiles", ex);
            throw new IllegalStateException(ex);
        }
    }

    private static HashMap toMap(final Row row) {
        final HashMap map = new HashMap();
        for (final Object column : row.getColumns()) {
            final Object value = row.get((String) column);
            if (value != null) {
                map.put(column, value);
            }
        }
        return map;
    }
}
