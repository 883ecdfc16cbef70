package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BMPProfileUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Device variant of profile distribution: the resources are managed computers, associated and
 * dissociated directly (not through a group).
 */
public class BSPProfilesToDeviceDistributionHandler extends BSPProfileDistributionHandler {

    public BSPProfilesToDeviceDistributionHandler() {
    }

    /**
     * Keeps only the managed computers of the module (managed, with the agent installed).
     */
    @Override
    protected void validateResourceList(List<Long> deviceListFromUser, int platform) throws Exception {
        deviceListFromUser.retainAll(BMPCommandRepository.getInstance().getManagedResourceList());
    }

    @Override
    public void associateCollectionForResource(Properties associateProperties) {
        BMPProfileAssociateHandler.getInstance().associateCollectionForResource(associateProperties);
    }

    @Override
    public void disassociateCollectionForResource(Properties associateProperties) {
        BMPProfileAssociateHandler.getInstance().disAssociateCollectionForResource(associateProperties);
    }

    @Override
    public Map getManagedResourcesAssignedForProfile(Long profileId) throws DataAccessException, QueryConstructionException {
        return new BMPProfileUtil().getManagedDevicesAssignedForProfile(profileId);
    }
}
