package com.me.mdm.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for MDMCollectionUtil of the host's profile framework: reads a collection.
 */
public class MDMCollectionUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /**
     * A DataObject holding the collection's Collection row; empty when there is no such
     * collection. A failed read is logged and thrown as IllegalStateException.
     */
    public static DataObject getCollection(Long collectionID) {
        try {
            return SyMUtil.getPersistence().get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading collection " + collectionID, ex);
            throw new IllegalStateException(ex);
        }
    }
}
