package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Stand-in for EPMDataProvider of the host's server framework: queries over the patch database.
 */
public class EPMDataProvider {

    private static final EPMDataProvider INSTANCE = new EPMDataProvider();

    public static EPMDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * A new query over the patches with their platform and type (PatchDetails joined with
     * PMPatchType), to which a maximum and criteria are added (PatchUtil.getMaxOfValue).
     */
    public SelectQuery getPatchDetailsMaxQuery() {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
        query.addJoin(new Join("PatchDetails", "PMPatchType", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
        return query;
    }
}
