package com.me.devicemanagement.framework.webclient.export;

import host.Parameters;

/**
 * Stand-in for ExportSettingsUtil of the host's device-management framework: how exports and
 * scheduled reports mask personal data. Redact types: 1 values as they are, 2 mask all personal
 * data, 3 mask the kinds the administrator selected, 4 each user (or each scheduled report)
 * chooses. Kept as SyM parameters (ExportRedactType, ExportSelectedRedactTypes,
 * ScheduleReportRedactType, ScheduleReportSelectedRedactTypes; type 1 and no kinds when unset) and
 * per user (the user parameter UserExportRedactType; 0 when the user chose none).
 */
public class ExportSettingsUtil {

    private static final int NO_REDACTION = 1;

    public static Object getRedactTypeOfExportSettings() {
        return type("ExportRedactType");
    }

    public static void setRedactTypeOfExportSettings(final int redactType) {
        Parameters.set("ExportRedactType", String.valueOf(redactType));
    }

    /** The kinds of personal data the administrator selected for exports (comma-separated). */
    public static Object getAdminSelectedExportRedactTypeForUser() {
        return text("ExportSelectedRedactTypes");
    }

    public static void setAdminSelectedExportRedactTypeForUser(final String redactTypes) {
        Parameters.set("ExportSelectedRedactTypes", redactTypes);
    }

    public static int getScheduleExportRedactType() {
        return type("ScheduleReportRedactType");
    }

    public static void setScheduleReportRedactType(final int redactType) {
        Parameters.set("ScheduleReportRedactType", String.valueOf(redactType));
    }

    /** The kinds of personal data the administrator selected for scheduled reports (comma-separated). */
    public static Object getAdminSelectedScheduleReportRedactTypeForUser() {
        return text("ScheduleReportSelectedRedactTypes");
    }

    public static void setAdminSelectedScheduleRedactTypeForUser(final String redactTypes) {
        Parameters.set("ScheduleReportSelectedRedactTypes", redactTypes);
    }

    /** The user's own redact type; 0 when the user chose none (or there is no user). */
    public static Object getUserSpecifiedRedactType(final Object userId) {
        if (userId == null) {
            return 0;
        }
        final String value = Parameters.getForUser(Long.valueOf(String.valueOf(userId)), "UserExportRedactType");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void setRedactTypeForUser(final int redactType, final Object userId) {
        Parameters.setForUser(Long.valueOf(String.valueOf(userId)), "UserExportRedactType", String.valueOf(redactType));
    }

    private static int type(final String name) {
        final String value = Parameters.get(name);
        return value == null ? NO_REDACTION : Integer.parseInt(value);
    }

    private static String text(final String name) {
        final String value = Parameters.get(name);
        return value == null ? "" : value;
    }
}
