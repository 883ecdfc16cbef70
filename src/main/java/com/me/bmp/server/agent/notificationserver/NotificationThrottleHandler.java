/*
 * Lets only one notification batch run at a time in the process and caps each batch at 100
 * resources. A static flag set by tryStart gates runs. A call that finds the flag set, including
 * the recursive call for leftover ids, stores the ids with a fresh time and reschedules itself
 * through NotificationScheduleHandler three minutes later.
 */
package com.me.bmp.server.agent.notificationserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class NotificationThrottleHandler {

    private static NotificationThrottleHandler notificationThrottleHandler = null;

    public NotificationThrottleHandler() {
    }

    public static NotificationThrottleHandler getInstance() {
        if (notificationThrottleHandler == null) {
            notificationThrottleHandler = new NotificationThrottleHandler();
        }
        return notificationThrottleHandler;
    }

    /**
     * The flag is shared by every instance and is reset only in the finally block of
     * handleNotifications, so a thrown error still reopens the gate.
     */
    private static volatile boolean isRunning = false;

    /**
     * Synchronized so the check and the set happen as one step, and two callers cannot both see
     * false and both start.
     */
    private static synchronized boolean tryStart() {
        if (isRunning) {
            return false;
        }
        isRunning = true;
        return true;
    }

    private static int throttleRange = 100;

    /**
     * A run drops duplicate ids and removes resources that were seen after "time". It then sends
     * to at most throttleRange (100) of the ids that remain, and re-queues the rest.
     */
    public void handleNotifications(List resourceIds, Properties properties) {
        if (tryStart()) {
            try {
                HashSet<Long> resourceSet = new HashSet<Long>();
                resourceSet.addAll(resourceIds);
                // "time" is set by sendNotification and by the re-queue branch. If it is missing,
                // the -1 default turns the contacted filter off.
                Long startTime = (Long) properties.getOrDefault("time", -1L);
                if (startTime != null && startTime != -1) {
                    resourceSet.removeAll(getAlreadyContactedResources(startTime, resourceIds));
                }
                HashSet throttled = getThrottlingResource(resourceSet);
                // Overwrites resource_id in the shared properties with the current batch, which
                // sendNotifications then reads.
                properties.put("resource_id", new ArrayList<>(throttled));
                NotificationHandler.getInstance().sendNotifications(properties);
                // The batch still runs, so the ids past the first throttleRange take the re-queue
                // branch below.
                if (throttled != resourceSet) {
                    handleNotifications(new ArrayList<>(resourceSet), properties);
                }
            } finally {
                isRunning = false;
            }
        } else {
            // Leftover or rejected ids keep the same properties but get a new time, so ids that
            // check in during the wait are dropped on the next run.
            properties.put("resource_id", resourceIds);
            properties.put("time", System.currentTimeMillis());
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "NotificationThrottleTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis() + 3 * 60 * 1000);
            taskInfoMap.put("poolName", "bspPool");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.agent.notificationserver.NotificationScheduleHandler", taskInfoMap, properties);
        }
    }

    /**
     * Returns the same set when it holds 100 or fewer ids. Otherwise it takes the first 100 in
     * hash-set order, removes them from the passed set and returns them. For example, with 250 ids
     * a batch of 100 goes out and 150 are re-queued; the next run sends 100 and re-queues 50; then
     * the 50 come back as-is and the chain ends.
     */
    public HashSet getThrottlingResource(HashSet resourceSet) {
        HashSet subset = new HashSet();
        if (resourceSet.size() <= throttleRange) {
            return resourceSet;
        }
        Iterator itr = resourceSet.iterator();
        for (int i = 0; itr.hasNext() && i < throttleRange; i++) {
            subset.add(itr.next());
        }
        resourceSet.removeAll(subset);
        return subset;
    }

    public HashSet getAlreadyContactedResources(Long startedTime, List resourceSet) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp")); //No I18N
        sq.addSelectColumn(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID")); //No I18N
        // LAST_ACCESS_TIME greater than startedTime, MANAGED_RESOURCE_ID in resourceSet
        sq.setCriteria(new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), startedTime, 5).and(new Criteria(new Column("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), resourceSet.toArray(), 8)));
        HashSet hashSet = new HashSet();
        try {
            // Any query failure leaves the set empty, so no id is filtered out.
            hashSet.addAll(DBUtil.getColumnValuesAsList(DataAccess.get(sq).getRows("ManagedResourceBsp"), "MANAGED_RESOURCE_ID")); //No I18N
        } catch (Exception e) {
        }
        return hashSet;
    }

}
