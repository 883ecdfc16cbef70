package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

/**
 * Stand-in for TableRetrieverAction of the host's table-view framework (the host is not in this
 * repository): the controller of a view built on a table. The table-view servlet builds the
 * view's query from its definition (base table, joins, columns, sort) and then lets the controller
 * change it in setCriteria; the paging range is set after that. This base adds no criteria.
 */
public class TableRetrieverAction {
    public TableRetrieverAction() {
    }

    /** Adds the view's criteria, joins or columns to the query, in place. */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    }

    /**
     * The columns an export of this view masks (alias to the text shown in their place): the
     * export settings' masking of the view's personal-data columns.
     */
    public Properties getCustomRedactConfiguration(ViewContext viewContext) throws Exception {
        return ExportPiiValueHandler.getMaskedValueMap(viewContext);
    }
}
