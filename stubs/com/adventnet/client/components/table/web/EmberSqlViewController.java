package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

/**
 * Stand-in for EmberSqlViewController of the host's table-view framework (the host is not in this
 * repository): the controller of a view built on an SQL template. The table-view servlet fills
 * each ${NAME} of the template with getVariableValue(viewContext, "NAME"), an SQL fragment.
 */
public class EmberSqlViewController {
    public EmberSqlViewController() {
    }

    /**
     * The value the view's definition gives the variable (its "variables"), or "" when it gives
     * none.
     */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        final org.json.JSONObject variables = viewCtx.getModel().getViewConfiguration().optJSONObject("variables");
        return variables == null ? "" : variables.optString(variableName, "");
    }

    /**
     * The columns an export of this view masks (alias to the text shown in their place): the
     * export settings' masking of the view's personal-data columns.
     */
    public Properties getCustomRedactConfiguration(ViewContext viewContext) throws Exception {
        return ExportPiiValueHandler.getMaskedValueMap(viewContext);
    }
}
