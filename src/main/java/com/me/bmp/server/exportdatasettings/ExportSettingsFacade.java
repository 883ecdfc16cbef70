/*
 * Reads and writes redaction settings for data exports and scheduled reports, plus a per-user
 * redaction type, by passing values between JSON objects and ExportSettingsUtil. Update methods
 * pull known keys out of a request object and store each one through a separate ExportSettingsUtil
 * setter. Get methods build a new JSONObject from the matching getters. Results of saves are
 * localized messages from I18N, and failures are logged to the BMPConfigurationLogger before being
 * rethrown with a generic localized message.
 */
package com.me.bmp.server.exportdatasettings;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;
import com.me.mdm.api.APIUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportSettingsFacade
{
    private static Logger logger;
    private final static String EXPORT_REDACT_TYPE = "EXPORT_REDACT_TYPE";
    private final static String SCHEDULE_REPORT_REDACT_TYPE = "SCHEDULE_REPORT_REDACT_TYPE";
    private final static String SELECTED_REDACT_TYPES = "SELECTED_REDACT_TYPES";
    private final static String SCHEDULE_REPORT_SELECTED_REDACT_TYPES = "SCHEDULE_REPORT_SELECTED_REDACT_TYPES";
    private final static String REDACT_AVAILABLE_OPTIONS = "REDACT_AVAILABLE_OPTIONS";
    private final static String SCHEDULE_REPORT_REDACT_AVAILABLE_OPTIONS = "SCHEDULE_REPORT_REDACT_AVAILABLE_OPTIONS";
    private final static String USER_REDACT_TYPE = "USER_REDACT_TYPE";
    static {
        logger = Logger.getLogger("BMPConfigurationLogger");
    }
    
    /**
     * Every key is optional, and a selected-types key is applied only when its paired redact-type
     * key is also present. For example, a body holding just SELECTED_REDACT_TYPES changes nothing
     * and still returns the saved message.
     */
    public String updateExportSettings(final JSONObject jsonObject) throws Exception {
        try {
            if (jsonObject.has("EXPORT_REDACT_TYPE")) {
                // Appending "" lets the value arrive as a number or a numeric string, so both 3
                // and "3" parse to 3. A value like "abc" throws NumberFormatException, which the
                // generic catch below turns into a plain Exception.
                final int redactType = Integer.parseInt(jsonObject.get("EXPORT_REDACT_TYPE") + "");
                // The redact type is stored before the selected types, so if the second setter
                // throws, the first write has already happened and is not undone here.
                ExportSettingsUtil.setRedactTypeOfExportSettings(redactType);
                if (jsonObject.has("SELECTED_REDACT_TYPES")) {
                    final String redactLevel = jsonObject.get("SELECTED_REDACT_TYPES") + "";
                    ExportSettingsUtil.setAdminSelectedExportRedactTypeForUser(redactLevel);
                }
            }
            if (jsonObject.has("SCHEDULE_REPORT_REDACT_TYPE")) {
                final int schedulerReportRedactType = Integer.parseInt(jsonObject.get("SCHEDULE_REPORT_REDACT_TYPE") + "");
                ExportSettingsUtil.setScheduleReportRedactType(schedulerReportRedactType);
                if (jsonObject.has("SCHEDULE_REPORT_SELECTED_REDACT_TYPES")) {
                    final String redactLevel = jsonObject.get("SCHEDULE_REPORT_SELECTED_REDACT_TYPES") + "";
                    ExportSettingsUtil.setAdminSelectedScheduleRedactTypeForUser(redactLevel);
                }
            }
        }
        catch (final JSONException ex) {
            ExportSettingsFacade.logger.log(Level.SEVERE, "-------------  " + ex.getMessage() + "  -------------", ex);
            throw new JSONException(I18N.getMsg("bmp.common.error.occurred", new Object[0]));
        }
        catch (final Exception ex) {
            // The caller sees only the localized generic message; the original exception and its
            // message survive only in the log.
            ExportSettingsFacade.logger.log(Level.SEVERE, "-------------  " + ex.getMessage() + "  -------------", ex);
            throw new Exception(I18N.getMsg("bmp.common.error.occurred", new Object[0]));
        }
        return I18N.getMsg("bmp.admin.export.setting.saved", new Object[0]);
    }
    
    /**
     * Any exception is logged and swallowed, so the caller gets whatever keys were put before the
     * failure, possibly an empty object. The selected types are returned under the
     * REDACT_AVAILABLE_OPTIONS names, not under the SELECTED_REDACT_TYPES names that the update
     * method reads.
     */
    public JSONObject getExportSettings() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EXPORT_REDACT_TYPE", ExportSettingsUtil.getRedactTypeOfExportSettings());
            jsonObject.put("SCHEDULE_REPORT_REDACT_TYPE", (Object)ExportSettingsUtil.getScheduleExportRedactType());
            jsonObject.put("REDACT_AVAILABLE_OPTIONS", ExportSettingsUtil.getAdminSelectedExportRedactTypeForUser());
            jsonObject.put("SCHEDULE_REPORT_REDACT_AVAILABLE_OPTIONS", ExportSettingsUtil.getAdminSelectedScheduleReportRedactTypeForUser());
        }
        catch (final Exception ex) {
            ExportSettingsFacade.logger.log(Level.SEVERE, "-------------  " + ex.getMessage() + "  -------------", ex);
        }
        return jsonObject;
    }
    
    public String updateIndividualExportSettings(final JSONObject apiRequest) throws Exception {
        final JSONObject jsonObject = apiRequest.optJSONObject("msg_body");
        // optInt returns 0 when USER_REDACT_TYPE is missing or not numeric, and that 0 is stored
        // as the user's type.
        final int redactType = jsonObject.optInt("USER_REDACT_TYPE");
        // The user id comes from the whole API request, not from msg_body.
        ExportSettingsUtil.setRedactTypeForUser(redactType, APIUtil.getUserID(apiRequest));
        return I18N.getMsg("bmp.admin.export.individualsetting.saved", new Object[0]);
    }
    
    public JSONObject getIndividualExportSettings(final JSONObject apiRequest) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Only a JSONException is caught and rewrapped; any other exception from the lookup
            // propagates unchanged.
            jsonObject.put("USER_REDACT_TYPE", ExportSettingsUtil.getUserSpecifiedRedactType(APIUtil.getUserID(apiRequest)));
        }
        catch (final JSONException ex) {
            ExportSettingsFacade.logger.log(Level.SEVERE, "-------------  " + ex.getMessage() + "  -------------", ex);
            throw new JSONException(I18N.getMsg("bmp.common.error.occurred", new Object[0]));
        }
        return jsonObject;
    }
}
