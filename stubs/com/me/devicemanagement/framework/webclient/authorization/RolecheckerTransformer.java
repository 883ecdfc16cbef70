package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;

/**
 * Stand-in for RolecheckerTransformer of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class RolecheckerTransformer {
    public RolecheckerTransformer() {
    }

    protected boolean checkIfColumnRendererable(TransformerContext arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public void renderCell(TransformerContext arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
