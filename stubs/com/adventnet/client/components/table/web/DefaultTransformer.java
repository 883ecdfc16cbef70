package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

/**
 * Stand-in for DefaultTransformer of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class DefaultTransformer {
    public DefaultTransformer() {
    }

    protected boolean checkIfColumnRendererable(TransformerContext arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public void renderCell(TransformerContext arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
