package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for SoMUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SoMUtil {
    public static SoMUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void writeSoMPropsInFile() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateMetaDataParamForDeletedComputer(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int addSelectedComputers(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List addSoMComputers(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void generateComputerXMLsForFreeAddons() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getADManagedDomainNames() throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getAgentVersionForComputer(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject getAllSoMComputer(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getFreeAddOnComputersForAddons() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getManagedComputersCount(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getSelectedComputersCount(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getSoMResourceIDs(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getWGManagedDomainsCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getresourceListForPlatForm(List arg0, Integer[] arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeComputers(Object[] arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void startAgentInstallation(List arg0, Long arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateFreeComputersForAddons(Long[] arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
