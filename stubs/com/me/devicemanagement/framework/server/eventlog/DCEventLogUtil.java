package com.me.devicemanagement.framework.server.eventlog;

import java.util.HashMap;

import host.Sql;

/**
 * Stand-in for DCEventLogUtil of the host's device-management framework: the audit log. Each
 * event is an EventLog row (the event id, the user, the remarks as a message key with its
 * arguments joined by "@@@", the time, the computer it is about) with a CustomerEventLog row for its customer.
 */
public class DCEventLogUtil {

    private static final DCEventLogUtil INSTANCE = new DCEventLogUtil();

    public static DCEventLogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Logs an event for the customer; the resource map's resourceID, when given, is the computer the
     * event is about. The event's time is now.
     */
    public void addEvent(final int eventId, final String userName, final HashMap resource, final String remarks, final String remarksArgs,
            final boolean updateTime, final Long customerId) {
        this.add(eventId, userName, remarks, remarksArgs, customerId, resource == null ? null : (Long) resource.get("resourceID"));
    }

    /** Logs an event of the default customer. */
    public void addEventLogEntry(final int eventId, final String userName, final String remarks, final String remarksArgs) {
        this.add(eventId, userName, remarks, remarksArgs,
                com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId(), null);
    }

    private synchronized void add(final int eventId, final String userName, final String remarks, final String remarksArgs, final Long customerId,
            final Long resourceId) {
        Sql.update("INSERT INTO EventLog (EVENT_ID, LOGON_USER_NAME, EVENT_REMARKS, EVENT_REMARKS_ARGS, EVENT_TIMESTAMP, RESOURCE_ID) VALUES (?, ?, ?, ?, ?, ?)",
                eventId, userName, remarks, remarksArgs == null ? "" : remarksArgs, System.currentTimeMillis(), resourceId);
        final String id = Sql.queryValue("SELECT MAX(EVENT_LOG_ID) FROM EventLog");
        Sql.update("INSERT INTO CustomerEventLog (EVENT_LOG_ID, CUSTOMER_ID) VALUES (?, ?)", Long.valueOf(id), customerId);
    }
}
