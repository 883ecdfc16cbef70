package com.me.devicemanagement.framework.webclient.export;

import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for ExportPiiValueHandler of the host's device-management framework (the host is not in
 * this repository): which columns of a view an export masks. A column that holds personal data
 * names its kind in the view's definition ("pii": 1 computer name, 2 domain name, 3 user name,
 * 4 e-mail address). The export settings (ExportSettingsUtil) give the redact type: 1 values as
 * they are, 2 mask all personal data, 3 mask the kinds the administrator selected, 4 the type the
 * signed-in user chose (none chosen: values as they are).
 */
public class ExportPiiValueHandler {

    private static final int ALL = 2;
    private static final int SELECTED = 3;
    private static final int USER = 4;

    /** The text an export shows in place of a masked value. */
    public static final String MASK = "*****";

    /** Alias of each column the export masks, to the text shown in its place. */
    public static Properties getMaskedValueMap(ViewContext viewContext) {
        final Properties masked = new Properties();
        int redactType = Integer.parseInt(String.valueOf(ExportSettingsUtil.getRedactTypeOfExportSettings()));
        if (redactType == USER) {
            redactType = Integer.parseInt(String.valueOf(ExportSettingsUtil.getUserSpecifiedRedactType(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID())));
        }
        if (redactType != ALL && redactType != SELECTED) {
            return masked;
        }
        final List<String> selected = Arrays.asList(String.valueOf(ExportSettingsUtil.getAdminSelectedExportRedactTypeForUser()).split("\\s*,\\s*"));
        final JSONArray columns = viewContext.getModel().getViewConfiguration().getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            final JSONObject column = columns.getJSONObject(i);
            if (column.has("pii") && (redactType == ALL || selected.contains(String.valueOf(column.get("pii"))))) {
                masked.setProperty(column.getString("alias"), MASK);
            }
        }
        return masked;
    }
}
