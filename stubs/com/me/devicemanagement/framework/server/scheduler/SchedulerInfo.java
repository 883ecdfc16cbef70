package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.Sql;

/**
 * Stand-in for SchedulerInfo of the host's device-management framework: a schedule's settings as
 * words (days of the week 1 Sunday to 7 Saturday, months 0 January to 11, weeks of the month 1
 * to 5), and removing the schedule of a task, with what the task's rows hold (the host's tables
 * delete a task's scheduled report rows with the task).
 */
public class SchedulerInfo {

    private static final SchedulerInfo INSTANCE = new SchedulerInfo();
    private static final String[] WEEKS = {"First", "Second", "Third", "Fourth", "Last"};

    public SchedulerInfo() {
    }

    public static SchedulerInfo getInstance() {
        return INSTANCE;
    }

    /** The day of the month, e.g. "15th". */
    public Object getDateString(final String date) {
        final int day = Integer.parseInt(date.trim());
        final String suffix = day % 100 >= 11 && day % 100 <= 13 ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
        return day + suffix;
    }

    /** Days of the week, e.g. "1,7" gives "Sunday, Saturday". */
    public Object getDaysString(final String days) {
        return this.getWeekDaysString(days);
    }

    public String getMonthString(final String months) {
        return words(months, DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths(), 0);
    }

    public String getWeekDaysString(final String days) {
        return words(days, DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays(), 0);
    }

    /** Weeks of the month, e.g. "1,5" gives "First, Last". */
    public Object getWeekNumString(final String weeks) {
        return words(weeks, WEEKS, 1);
    }

    /** The names of comma-separated numbers, the first name being that of number first. */
    private static String words(final String numbers, final String[] names, final int first) {
        final List<String> words = new ArrayList<String>();
        for (final String number : numbers.split(",")) {
            words.add(names[Integer.parseInt(number.trim()) - first]);
        }
        return String.join(", ", words);
    }

    /** Removes the task's schedule, the task and its scheduled report rows. */
    public synchronized void removeScheduleForTask(final Long taskId) {
        final String name = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
        if (name != null) {
            ApiFactoryProvider.getSchedulerAPI().removeScheduler(name);
        }
        Sql.update("DELETE FROM CriteriaColumnDetails WHERE CRITERIA_COLUMN_ID IN (SELECT c.CRITERIA_COLUMN_ID FROM SRToCriteriaRel c"
                + " JOIN ScheduleRepToReportRel r ON r.SCHEDULE_REP_ID = c.SCHEDULE_REP_ID WHERE r.TASK_ID = ?)", taskId);
        Sql.update("DELETE FROM SRToCriteriaRel WHERE SCHEDULE_REP_ID IN (SELECT SCHEDULE_REP_ID FROM ScheduleRepToReportRel WHERE TASK_ID = ?)", taskId);
        Sql.update("DELETE FROM ScheduleRepToReportRel WHERE TASK_ID = ?", taskId);
        Sql.update("DELETE FROM ScheduleRepTask WHERE TASK_ID = ?", taskId);
        Sql.update("DELETE FROM TaskDetails WHERE TASK_ID = ?", taskId);
    }
}
