package com.me.bmp.webclient.reports.schedulereport;

public class DCScheduleReportUtil {
    public static boolean taskBelongsToUser(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
