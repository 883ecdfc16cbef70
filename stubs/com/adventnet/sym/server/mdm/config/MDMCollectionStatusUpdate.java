package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for MDMCollectionStatusUpdate of the host's profile framework: the status of a
 * collection on each device it goes to (CollnToResources: STATUS, REMARKS, APPLIED_TIME when it
 * is applied) and the agent's error code for it (MDMCollnToResErrorCode). A failed write is
 * logged and thrown as IllegalStateException.
 */
public class MDMCollectionStatusUpdate {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    private static final MDMCollectionStatusUpdate INSTANCE = new MDMCollectionStatusUpdate();
    /** CollnToResources.STATUS of a collection applied on the device. */
    private static final int APPLIED = 6;

    public static MDMCollectionStatusUpdate getInstance() {
        return INSTANCE;
    }

    /**
     * Records the agent's error code for the collection on the device; null clears it.
     */
    public void updateCollnToResErrorCode(long resourceID, long collectionID, Integer errorCode) {
        try {
            final Criteria criteria = new Criteria(Column.getColumn("MDMCollnToResErrorCode", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MDMCollnToResErrorCode", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            SyMUtil.getPersistence().delete(criteria);
            if (errorCode != null) {
                final DataObject errorDO = SyMUtil.getPersistence().constructDataObject();
                final Row errorRow = new Row("MDMCollnToResErrorCode");
                errorRow.set("RESOURCE_ID", resourceID);
                errorRow.set("COLLECTION_ID", collectionID);
                errorRow.set("ERROR_CODE", errorCode);
                errorDO.addRow(errorRow);
                SyMUtil.getPersistence().add(errorDO);
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in updateCollnToResErrorCode", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sets the status and remarks of the collection on each of the devices.
     */
    public void updateCollnToResourcesRow(List resourceList, Long collectionID, int status, String remarks) {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        this.setStatus(new ArrayList(resourceList), collectionID, status, remarks);
    }

    /**
     * Sets the status and remarks of the collection (id as text) on the device.
     */
    public void updateMdmConfigStatus(Long resourceID, String collectionID, int status, String remarks) {
        final List resources = new ArrayList();
        resources.add(resourceID);
        this.setStatus(resources, Long.valueOf(collectionID.trim()), status, remarks);
    }

    private void setStatus(final List resourceList, final Long collectionID, final int status, final String remarks) {
        try {
            final Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN));
            final DataObject statusDO = SyMUtil.getPersistence().get("CollnToResources", criteria);
            final long now = System.currentTimeMillis();
            for (final Object resource : resourceList) {
                Row row = statusDO.getRow("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resource, QueryConstants.EQUAL));
                final boolean isNew = row == null;
                if (isNew) {
                    row = new Row("CollnToResources");
                    row.set("COLLECTION_ID", collectionID);
                    row.set("RESOURCE_ID", resource);
                }
                row.set("STATUS", status);
                row.set("REMARKS", remarks);
                row.set("REMARKS_EN", remarks);
                if (status == APPLIED) {
                    row.set("APPLIED_TIME", now);
                }
                if (isNew) {
                    statusDO.addRow(row);
                } else {
                    statusDO.updateRow(row);
                }
            }
            SyMUtil.getPersistence().update(statusDO);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception while setting the status of collection " + collectionID, ex);
            throw new IllegalStateException(ex);
        }
    }
}
