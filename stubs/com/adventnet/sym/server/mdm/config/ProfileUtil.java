package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ProfileUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProfileUtil {
    public ProfileUtil() {
    }

    public static ProfileUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject deleteProfile(JSONObject arg0) throws JSONException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateResourcesForProfiles(Long arg0, Long arg1, Boolean arg2, Map arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getManagedDevicesAssignedForProfile(long arg0) throws DataAccessException, QueryConstructionException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getManagedGroupsAssignedForProfile(long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getPlatformType(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isCustomerEligible(Long arg0, List<String> arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isProfileDeleteSafe(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void markAsDeleted(List<Long> arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
