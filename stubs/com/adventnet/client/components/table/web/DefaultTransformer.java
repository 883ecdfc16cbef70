package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

/**
 * Stand-in for DefaultTransformer of the host's table-view framework (the host is not in this
 * repository): the transformer of a column that names none. It shows the cell's value as it came
 * from the database and shows every column; subclasses change either.
 */
public class DefaultTransformer {
    public DefaultTransformer() {
    }

    /** Whether the column is shown at all in this rendering of the view. */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return true;
    }

    /** Puts the cell's value under "VALUE". */
    public void renderCell(TransformerContext tableContext) throws Exception {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }
}
