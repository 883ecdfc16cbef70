package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;

/**
 * Stand-in for RolecheckerTransformer of the host's device-management framework (the host is not
 * in this repository): a transformer whose column is shown only to a user who has the role the
 * column's definition names ("role"); a column without a role is shown to everyone. Cells render
 * as DefaultTransformer renders them.
 */
public class RolecheckerTransformer extends DefaultTransformer {
    public RolecheckerTransformer() {
    }

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        final String role = tableContext.getColumnConfiguration().optString("role", null);
        if (role != null && !WebClientUtil.getAuthImpl().userExists(role)) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
    }
}
