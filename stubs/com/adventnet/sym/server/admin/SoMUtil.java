package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for SoMUtil of the host's server framework: the scope of management, the domains and
 * computers the server manages.
 */
public class SoMUtil {

    private static final SoMUtil INSTANCE = new SoMUtil();

    public static SoMUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the scope of management for agents to client-data/som.props: the managed domains and
     * the number of managed computers.
     */
    public static void writeSoMPropsInFile() throws java.io.IOException {
        final java.util.Properties props = new java.util.Properties();
        props.setProperty("ManagedDomains", String.valueOf(host.Sql.queryValue(
                "SELECT COALESCE(LISTAGG(r.NAME, ',') WITHIN GROUP (ORDER BY r.NAME), '') FROM ManagedDomain d JOIN Resource r ON r.RESOURCE_ID = d.RESOURCE_ID")));
        props.setProperty("ManagedComputers", host.Sql.queryValue("SELECT COUNT(*) FROM ManagedComputer"));
        final java.io.File file = new java.io.File(com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().getClientDataDir(), "som.props");
        file.getParentFile().mkdirs();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            props.store(out, "Scope of management");
        }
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
