package com.me.devicemanagement.framework.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Stand-in for SYMConfigUtil of the host's configuration framework: keeps where a collection's
 * files are and which domain (or module) they belong to (table CollectionMetaData).
 */
public class SYMConfigUtil {

    /**
     * Adds or replaces the collection's CollectionMetaData row.
     */
    public static void addorUpdateCollectionMetaData(Long collectionID, String collectionPath, String domainNBName) throws SyMException {
        try {
            final DataObject metaDO = SyMUtil.getPersistence().get("CollectionMetaData", new Criteria(Column.getColumn("CollectionMetaData", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            Row metaRow = metaDO.getRow("CollectionMetaData");
            final boolean isNew = metaRow == null;
            if (isNew) {
                metaRow = new Row("CollectionMetaData");
                metaRow.set("COLLECTION_ID", collectionID);
            }
            metaRow.set("COLLECTION_PATH", collectionPath);
            metaRow.set("DOMAIN_NETBIOS_NAME", domainNBName);
            if (isNew) {
                metaDO.addRow(metaRow);
                SyMUtil.getPersistence().add(metaDO);
            } else {
                metaDO.updateRow(metaRow);
                SyMUtil.getPersistence().update(metaDO);
            }
        } catch (DataAccessException ex) {
            throw new SyMException(1001, "Exception while storing the meta data of collection " + collectionID, ex);
        }
    }
}
