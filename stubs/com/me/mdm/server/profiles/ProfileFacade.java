package com.me.mdm.server.profiles;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for ProfileFacade of the host's profile API: takes profiles out of trash.
 */
public class ProfileFacade {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    public ProfileFacade() {
    }

    /**
     * Restores the profile of the request path (msg_header.resource_identifier.profile_id), or
     * the profiles of msg_body.PROFILE_IDS, from trash: IS_MOVED_TO_TRASH false and
     * LAST_MODIFIED_TIME now. 400 when the request names no profile, 404 when one of them is not
     * a trashed profile of the customer.
     */
    public void restoreProfileFromTrash(JSONObject request) {
        final List<Long> profileIDs = new ArrayList<Long>();
        final JSONObject ids = request.optJSONObject("msg_header") == null ? null : request.getJSONObject("msg_header").optJSONObject("resource_identifier");
        if (ids != null && ids.optLong("profile_id", 0L) > 0L) {
            profileIDs.add(ids.getLong("profile_id"));
        } else if (request.optJSONObject("msg_body") != null && request.getJSONObject("msg_body").optJSONArray("PROFILE_IDS") != null) {
            final JSONArray array = request.getJSONObject("msg_body").getJSONArray("PROFILE_IDS");
            for (int i = 0; i < array.length(); i++) {
                profileIDs.add(array.getLong(i));
            }
        }
        if (profileIDs.isEmpty()) {
            throw new HttpException(400, "No profile given");
        }
        try {
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            final Criteria criteria = new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileIDs.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), Boolean.TRUE, QueryConstants.EQUAL));
            final SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
            query.setCriteria(criteria);
            if (SyMUtil.getPersistence().get(query).size("Profile") != profileIDs.size()) {
                throw new HttpException(404, "Profile not found in trash");
            }
            final UpdateQuery update = new UpdateQueryImpl("Profile");
            update.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            update.setCriteria(criteria);
            update.setUpdateColumn("IS_MOVED_TO_TRASH", Boolean.FALSE);
            update.setUpdateColumn("LAST_MODIFIED_TIME", System.currentTimeMillis());
            SyMUtil.getPersistence().update(update);
            LOGGER.log(Level.INFO, "Profiles {0} restored from trash", profileIDs);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in restoreProfileFromTrash", ex);
            throw new HttpException(500, null);
        }
    }
}
