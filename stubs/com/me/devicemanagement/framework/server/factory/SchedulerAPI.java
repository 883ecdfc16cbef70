package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import host.Database;
import host.Sql;

/**
 * Stand-in for the host's scheduler: runs SchedulerExecutionInterface tasks on a pool of threads,
 * now, at a given time, or on schedules kept in the host's tables (Schedule with Calendar,
 * Scheduled_Task, ScheduledTaskDetails, Task_Input and a TaskDetails row per schedule; each run
 * is recorded in Schedule_Audit). A schedule's settings are those of the callers:
 * schType Once, Daily, Weekly or Monthly; time "H:M[:S]"; date "MM/dd/yyyy" (the first day);
 * dailyIntervalType everyDay, weekDays or alternativeDays; daysOfWeek (1 Sunday to 7 Saturday);
 * months (0 January to 11); monthlyPerform Day (with dates, the day of the month) or WeekDay
 * (with monthlyWeekDay and monthlyWeekNum, the weeks 1 to 5); skip_missed_schedule. The task gets
 * the schedule's properties, with taskID, schedulerName and isScheduledMode (Boolean true).
 */
public class SchedulerAPI {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final int ENABLED = 3;
    private static final int DISABLED = 4;

    private ScheduledExecutorService pool;

    /** Starts running the tasks: the schedules due are checked every few seconds. */
    public synchronized void start() {
        this.pool = Executors.newScheduledThreadPool(4, r -> {
            final Thread thread = new Thread(r, "host-scheduler");
            thread.setDaemon(true);
            return thread;
        });
        this.pool.scheduleWithFixedDelay(this::runDue, 5, 5, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (this.pool != null) {
            this.pool.shutdownNow();
            this.pool = null;
        }
    }

    /** Runs the task now, on a thread of the pool. */
    public void executeAsynchronously(final String className, final HashMap taskInfo, final Properties props) {
        this.pool.submit(() -> runTask(className, props));
    }

    /** Runs the task at the time taskInfo's schedulerTime gives (milliseconds since 1970). */
    public void executeAsynchronousWithDelay(final String className, final HashMap taskInfo, final Properties props) {
        final Object time = taskInfo.get("schedulerTime");
        final long delay = time == null ? 0 : Math.max(0, Long.parseLong(String.valueOf(time)) - System.currentTimeMillis());
        this.pool.schedule(() -> runTask(className, props), delay, TimeUnit.MILLISECONDS);
    }

    private static void runTask(final String className, final Properties props) {
        try {
            final SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance();
            task.executeTask(props);
        } catch (Exception | LinkageError ex) {
            LOGGER.log(Level.SEVERE, "Task " + className + " failed", ex);
        }
    }

    /**
     * Creates a schedule from its settings (schedulerName, className, taskName, operationType,
     * owner, description and the time settings above). Returns the id of its task.
     */
    public Long createScheduler(final HashMap props) {
        final JSONObject settings = new JSONObject();
        for (final Object key : props.keySet()) {
            settings.put(String.valueOf(key), String.valueOf(props.get(key)));
        }
        return this.create(settings);
    }

    /**
     * Creates a schedule from the console's JSON (the time settings above) and the task's details.
     * Returns the id of its task.
     */
    public Long createScheduleFromJson(final JSONObject scheduleJSON, final String operationType, final String taskName, final String scheduleName,
            final String workEngineId, final String workflowName, final String className, final String description, final String email,
            final String owner, final Long customerId, final Object taskProps, final Boolean isNewSchedule) {
        final JSONObject settings = new JSONObject(scheduleJSON.toString());
        settings.put("operationType", operationType);
        settings.put("taskName", taskName);
        settings.put("schedulerName", scheduleName);
        settings.putOpt("workEngineId", workEngineId);
        settings.putOpt("workflowName", workflowName);
        settings.put("className", className);
        settings.putOpt("description", description);
        settings.putOpt("email", email);
        settings.putOpt("owner", owner);
        settings.putOpt("customerID", customerId);
        return this.create(settings);
    }

    private synchronized Long create(final JSONObject settings) {
        final String name = settings.getString("schedulerName");
        this.removeScheduler(name);
        final long next = nextTime(settings, System.currentTimeMillis() - 1);
        final long now = System.currentTimeMillis();
        Sql.update("INSERT INTO Schedule (SCHEDULE_NAME, CLASS_NAME, SCHEDULE_PROPS, NEXT_EXEC_TIME) VALUES (?, ?, ?, ?)", name,
                settings.getString("className"), settings.toString(), next);
        final Long scheduleId = Long.valueOf(Sql.queryValue("SELECT MAX(SCHEDULE_ID) FROM Schedule WHERE SCHEDULE_NAME = ?", name));
        Sql.update("INSERT INTO TaskDetails (TASKNAME, OWNER, TYPE, STATUS, CREATIONTIME) VALUES (?, ?, ?, ?, ?)", settings.optString("taskName", name),
                settings.optString("owner", null), settings.has("operationType") ? Integer.valueOf(settings.getString("operationType")) : null, "SCHEDULED", now);
        final Long taskId = Long.valueOf(Sql.queryValue("SELECT MAX(TASK_ID) FROM TaskDetails"));
        final String frequency = settings.optString("schType", "Once").toLowerCase();
        Sql.update("INSERT INTO Calendar (SCHEDULE_ID, REPEAT_FREQUENCY) VALUES (?, ?)", scheduleId, frequency);
        Sql.update("INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID) VALUES (?, ?)", scheduleId, taskId);
        // The task's scheduler class is the Schedule row, which holds the class the task runs.
        Sql.update("INSERT INTO ScheduledTaskDetails (SCHEDULE_ID, TASK_ID, REPEAT_FREQUENCY, SCHEDULER_CLASS_ID) VALUES (?, ?, ?, ?)", scheduleId, taskId,
                frequency, scheduleId);
        Sql.update("INSERT INTO Task_Input (SCHEDULE_ID, ADMIN_STATUS) VALUES (?, ?)", scheduleId, ENABLED);
        return taskId;
    }

    public Boolean isScheduleCreated(final String name) {
        return !"0".equals(Sql.queryValue("SELECT COUNT(*) FROM Schedule WHERE SCHEDULE_NAME = ?", name));
    }

    public synchronized void removeScheduler(final String name) {
        final String id = Sql.queryValue("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?", name);
        if (id != null) {
            final Long scheduleId = Long.valueOf(id);
            Sql.update("DELETE FROM TaskDetails WHERE TASK_ID IN (SELECT TASK_ID FROM Scheduled_Task WHERE SCHEDULE_ID = ?)", scheduleId);
            for (final String table : new String[] {"Calendar", "Scheduled_Task", "ScheduledTaskDetails", "Task_Input", "Schedule"}) {
                Sql.update("DELETE FROM " + table + " WHERE SCHEDULE_ID = ?", scheduleId);
            }
        }
    }

    /** Enables (true) or disables (false) the schedule. */
    public void setSchedulerState(final boolean enabled, final String name) {
        Sql.update("UPDATE Task_Input SET ADMIN_STATUS = ? WHERE SCHEDULE_ID IN (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?)",
                enabled ? ENABLED : DISABLED, name);
    }

    public boolean isSchedulerDisabled(final String name) {
        return String.valueOf(DISABLED).equals(Sql.queryValue(
                "SELECT t.ADMIN_STATUS FROM Task_Input t JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID WHERE s.SCHEDULE_NAME = ?", name));
    }

    /** The next run of the schedule; -1 when it has none, null when there is no such schedule. */
    public Long getNextExecutionTimeForSchedule(final String name) {
        final String next = Sql.queryValue("SELECT NEXT_EXEC_TIME FROM Schedule WHERE SCHEDULE_NAME = ?", name);
        return next == null ? null : Long.valueOf(next);
    }

    public String getScheduleNameForTask(final Long taskId) {
        return Sql.queryValue("SELECT s.SCHEDULE_NAME FROM Schedule s JOIN Scheduled_Task t ON t.SCHEDULE_ID = s.SCHEDULE_ID WHERE t.TASK_ID = ?", taskId);
    }

    /** The id of the schedule's task, or null. */
    public Long getTaskIDForSchedule(final String name) {
        final String id = Sql.queryValue("SELECT t.TASK_ID FROM Scheduled_Task t JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID WHERE s.SCHEDULE_NAME = ?", name);
        return id == null ? null : Long.valueOf(id);
    }

    /**
     * The schedule's settings as the console shows them: schedType, exeHours, exeMinutes,
     * exeSeconds, the
     * first day (startDate, startMonth from 0, startYear), dailyIntervalType, daysOfWeek, months,
     * monthlyPerform, dates, monthlyWeekDay, monthlyWeekNum. Empty when there is no such schedule.
     */
    public HashMap getScheduledValues(final String name) {
        final HashMap values = new HashMap();
        final String json = Sql.queryValue("SELECT SCHEDULE_PROPS FROM Schedule WHERE SCHEDULE_NAME = ?", name);
        if (json == null) {
            return values;
        }
        final JSONObject settings = new JSONObject(json);
        final int[] time = time(settings);
        values.put("schedType", settings.optString("schType", "Once"));
        values.put("exeHours", time[0]);
        values.put("exeMinutes", time[1]);
        values.put("exeSeconds", time[2]);
        final Calendar start = startDay(settings);
        values.put("startDate", start.get(Calendar.DAY_OF_MONTH));
        values.put("startMonth", start.get(Calendar.MONTH));
        values.put("startYear", start.get(Calendar.YEAR));
        values.put("dailyIntervalType", settings.optString("dailyIntervalType", "everyDay"));
        values.put("daysOfWeek", ints(settings.opt("daysOfWeek")));
        values.put("months", ints(settings.opt("months")));
        values.put("monthlyPerform", settings.optString("monthlyPerform", "Day"));
        values.put("dates", settings.has("dates") ? ints(settings.get("dates"))[0] : 1);
        values.put("monthlyWeekDay", settings.has("monthlyWeekDay") ? ints(settings.get("monthlyWeekDay"))[0] : 1);
        values.put("monthlyWeekNum", ints(settings.opt("monthlyWeekNum")));
        return values;
    }

    /** Runs the schedule's task now, as a run of the schedule (for a run on demand). */
    public void runSchedule(final String name) {
        final String id = Sql.queryValue("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?", name);
        if (id != null) {
            this.run(Long.valueOf(id), false);
        }
    }

    private void runDue() {
        final List<Long> due = new ArrayList<>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement("SELECT s.SCHEDULE_ID FROM Schedule s"
                + " JOIN Task_Input t ON t.SCHEDULE_ID = s.SCHEDULE_ID WHERE t.ADMIN_STATUS = ? AND s.NEXT_EXEC_TIME > 0 AND s.NEXT_EXEC_TIME <= ?")) {
            ps.setInt(1, ENABLED);
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    due.add(rs.getLong(1));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the schedules due", ex);
            return;
        }
        for (final Long id : due) {
            this.run(id, true);
        }
    }

    /** Runs the schedule's task and records the run; a due run also moves the next run on. */
    private void run(final Long scheduleId, final boolean due) {
        final String name = Sql.queryValue("SELECT SCHEDULE_NAME FROM Schedule WHERE SCHEDULE_ID = ?", scheduleId);
        final JSONObject settings = new JSONObject(Sql.queryValue("SELECT SCHEDULE_PROPS FROM Schedule WHERE SCHEDULE_ID = ?", scheduleId));
        final long scheduled = Long.parseLong(Sql.queryValue("SELECT NEXT_EXEC_TIME FROM Schedule WHERE SCHEDULE_ID = ?", scheduleId));
        final long start = System.currentTimeMillis();
        try {
            if (due) {
                Sql.update("UPDATE Schedule SET NEXT_EXEC_TIME = ? WHERE SCHEDULE_ID = ?", nextTime(settings, start), scheduleId);
            }
            // A run the server missed while it was down is skipped when the schedule says so.
            final boolean missed = due && start - scheduled > 60000L && settings.optBoolean("skip_missed_schedule", false);
            if (missed) {
                audit(name, scheduled, start, "Skipped: missed while the server was down", "SKIPPED");
                return;
            }
            final Properties props = new Properties();
            for (final String key : settings.keySet()) {
                props.setProperty(key, String.valueOf(settings.get(key)));
            }
            props.setProperty("taskID", String.valueOf(this.getTaskIDForSchedule(name)));
            props.setProperty("schedulerName", name);
            props.put("isScheduledMode", Boolean.TRUE);
            final SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName(settings.getString("className"))
                    .getDeclaredConstructor().newInstance();
            task.executeTask(props);
            audit(name, scheduled, start, "Completed", "SUCCESS");
        } catch (Exception | LinkageError ex) {
            LOGGER.log(Level.SEVERE, "Schedule " + name + " failed", ex);
            audit(name, scheduled, start, String.valueOf(ex), "FAILED");
        }
    }

    private static void audit(final String name, final long scheduled, final long start, final String message, final String status) {
        Sql.update("INSERT INTO Schedule_Audit (SCHEDULE_NAME, SCHEDULED_TIME, SCHEDULE_START_TIME, SCHEDULE_FINISH_TIME, STATUS_MESSAGE, TASK_EXECUTION_STATUS)"
                + " VALUES (?, ?, ?, ?, ?, ?)", name, scheduled, start, System.currentTimeMillis(), message, status);
    }

    /** The first time after the given one that the schedule runs, or -1. */
    static long nextTime(final JSONObject settings, final long after) {
        final int[] time = time(settings);
        final Calendar start = startDay(settings);
        final String type = settings.optString("schType", "Once");
        final Calendar day = (Calendar) start.clone();
        for (int i = 0; i < 3700; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            final Calendar at = (Calendar) day.clone();
            at.set(Calendar.HOUR_OF_DAY, time[0]);
            at.set(Calendar.MINUTE, time[1]);
            at.set(Calendar.SECOND, time[2]);
            at.set(Calendar.MILLISECOND, 0);
            if (type.equalsIgnoreCase("Once")) {
                return at.getTimeInMillis() > after ? at.getTimeInMillis() : -1;
            }
            if (at.getTimeInMillis() > after && runsOn(settings, type, day, i)) {
                return at.getTimeInMillis();
            }
        }
        return -1;
    }

    private static boolean runsOn(final JSONObject settings, final String type, final Calendar day, final int daysFromStart) {
        final int weekDay = day.get(Calendar.DAY_OF_WEEK);
        if (type.equalsIgnoreCase("Daily")) {
            final String interval = settings.optString("dailyIntervalType", "everyDay");
            if (interval.equals("weekDays")) {
                return weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
            }
            return !interval.equals("alternativeDays") || daysFromStart % 2 == 0;
        }
        if (type.equalsIgnoreCase("Weekly")) {
            return contains(ints(settings.opt("daysOfWeek")), weekDay);
        }
        if (!contains(ints(settings.opt("months")), day.get(Calendar.MONTH))) {
            return false;
        }
        if (settings.optString("monthlyPerform", "Day").equals("WeekDay")) {
            return weekDay == ints(settings.opt("monthlyWeekDay"))[0]
                    && contains(ints(settings.opt("monthlyWeekNum")), (day.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
        }
        return day.get(Calendar.DAY_OF_MONTH) == ints(settings.opt("dates"))[0];
    }

    private static boolean contains(final int[] values, final int value) {
        for (final int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** A list of numbers given as an array, a JSON array or text "1,2,3". */
    private static int[] ints(final Object value) {
        if (value == null || value == JSONObject.NULL) {
            return new int[] {1};
        }
        if (value instanceof int[]) {
            return (int[]) value;
        }
        final List<String> parts = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (final Object o : (JSONArray) value) {
                parts.add(String.valueOf(o));
            }
        } else {
            for (final String part : String.valueOf(value).replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        final int[] ints = new int[parts.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = Integer.parseInt(parts.get(i));
        }
        return ints;
    }

    /** Hours, minutes and seconds of "H:M[:S]"; 00:00:00 when none is given. */
    private static int[] time(final JSONObject settings) {
        final int[] time = new int[3];
        final String[] parts = settings.optString("time", "0:0:0").split(":");
        for (int i = 0; i < parts.length && i < 3; i++) {
            time[i] = Integer.parseInt(parts[i].trim());
        }
        return time;
    }

    /** The first day of the schedule (date "MM/dd/yyyy"), or today. */
    private static Calendar startDay(final JSONObject settings) {
        final Calendar day = Calendar.getInstance();
        if (settings.has("date") && !settings.getString("date").isEmpty()) {
            try {
                day.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(settings.getString("date")));
            } catch (ParseException ex) {
                throw new IllegalArgumentException("A schedule's date is MM/dd/yyyy: " + settings.getString("date"), ex);
            }
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
