package com.me.devicemanagement.framework.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for ConfigOperations of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface ConfigOperations {
    void addorUpdateCollectionMetaData(Long arg0, String arg1, String arg2) throws SyMException;

    Properties deleteCollection(Long arg0) throws SyMException;

    Properties deployCollection(Long arg0, String arg1) throws SyMException;

    void moveCollectionsToTrash(List<Long> arg0, Long arg1) throws SyMException;

    Properties persistAndDeployCollection(Properties arg0) throws SyMException;

    Properties persistAndDeployModifiedCollection(Properties arg0) throws SyMException;

    Properties persistCollection(Properties arg0) throws SyMException;

    Properties persistModifiedCollection(Properties arg0) throws SyMException;

    Properties resumeCollection(Long arg0) throws SyMException;

    Properties resumeCollection(Long arg0, Long arg1) throws SyMException;

    Properties suspendCollection(Long arg0) throws SyMException;

    Properties suspendCollection(Long arg0, Long arg1) throws SyMException;
}
