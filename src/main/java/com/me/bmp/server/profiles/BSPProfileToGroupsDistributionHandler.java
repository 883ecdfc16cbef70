/*
 * Adapts the inherited profile distribution flow to groups: each resource-level override passes
 * its argument to the matching group-level call on the shared association handler, or on a new
 * profile utility instance.
 */
package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BMPProfileUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BSPProfileToGroupsDistributionHandler extends BSPProfileDistributionHandler {


    @Override
    protected void validateResourceList(List<Long> groupListFromUser, int platform) throws Exception {

    }

    @Override
    public void associateCollectionForResource(Properties AssociateProperties) {
         BMPProfileAssociateHandler.getInstance().associateCollectionForGroup(AssociateProperties);
    }

    @Override
    public void disassociateCollectionForResource(Properties AssociateProperties) {
        BMPProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(AssociateProperties);
    }

    @Override
    public Map getManagedResourcesAssignedForProfile(Long profileId) throws DataAccessException, QueryConstructionException {
        // A new utility object is created for each call, and the map it builds is returned
        // directly to the caller.
        return new BMPProfileUtil().getManagedGroupsAssignedForProfile(profileId);
    }
}
