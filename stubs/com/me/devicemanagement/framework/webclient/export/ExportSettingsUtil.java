package com.me.devicemanagement.framework.webclient.export;

/**
 * Stand-in for ExportSettingsUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ExportSettingsUtil {
    public static Object getAdminSelectedExportRedactTypeForUser() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getAdminSelectedScheduleReportRedactTypeForUser() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getRedactTypeOfExportSettings() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getScheduleExportRedactType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getUserSpecifiedRedactType(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setAdminSelectedExportRedactTypeForUser(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setAdminSelectedScheduleRedactTypeForUser(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setRedactTypeForUser(int arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setRedactTypeOfExportSettings(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setScheduleReportRedactType(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
