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
        final String[] names = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
        final List<String> words = new ArrayList<String>();
        for (final String month : months.split(",")) {
            words.add(names[Integer.parseInt(month.trim())]);
        }
        return String.join(", ", words);
    }

    public String getWeekDaysString(final String days) {
        final String[] names = DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays();
        final List<String> words = new ArrayList<String>();
        for (final String day : days.split(",")) {
            words.add(names[Integer.parseInt(day.trim())]);
        }
        return String.join(", ", words);
    }

    /** Weeks of the month, e.g. "1,5" gives "First, Last". */
    public Object getWeekNumString(final String weeks) {
        final List<String> words = new ArrayList<String>();
        for (final String week : weeks.split(",")) {
            words.add(WEEKS[Integer.parseInt(week.trim()) - 1]);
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
