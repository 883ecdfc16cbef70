package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BSPProfileDistributionHandler {
    public BSPProfileDistributionHandler() {
    }

    public void associateCollectionForResource(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void associateProfile(HashSet<Long> arg0, Integer arg1, HashSet<Long> arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateCollectionForResource(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void disassociateProfile(HashSet<Long> arg0, Integer arg1, HashSet<Long> arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getManagedResourcesAssignedForProfile(Long arg0) throws DataAccessException, QueryConstructionException {
        throw new UnsupportedOperationException("not written yet");
    }

    protected void validateResourceList(List<Long> arg0, int arg1) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
