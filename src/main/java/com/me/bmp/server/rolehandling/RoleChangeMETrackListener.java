/*
 * Counts role changes for usage tracking: each RoleListener callback ignores the event details and
 * increments one METrackerUtil counter, using separate keys for added, deleted and updated roles.
 */
package com.me.bmp.server.rolehandling;

import com.me.devicemanagement.framework.server.authorization.RoleEvent;
import com.me.devicemanagement.framework.server.authorization.RoleListener;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

public class RoleChangeMETrackListener implements RoleListener {

    public RoleChangeMETrackListener() {
    }

    @Override
    public void roleAdded(RoleEvent roleEvent) {
        METrackerUtil.incrementMETrackParams("new_role_added");
    }

    @Override
    public void roleDeleted(RoleEvent roleEvent) {
        METrackerUtil.incrementMETrackParams("role_deleted");
    }

    @Override
    public void roleUpdated(RoleEvent roleEvent) {
        METrackerUtil.incrementMETrackParams("role_updated");
    }
}
