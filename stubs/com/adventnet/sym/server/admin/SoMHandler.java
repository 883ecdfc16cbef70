package com.adventnet.sym.server.admin;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for SoMHandler of the host's server framework: the managed domains (Resource of type 5
 * with its ManagedDomain row) and whether each has managed computers (HAS_MANAGED_COMPUTERS: a
 * managed computer's Resource names the domain in DOMAIN_NETBIOS_NAME).
 */
public class SoMHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final SoMHandler INSTANCE = new SoMHandler();

    private static final String HAS_MANAGED = "UPDATE ManagedDomain d SET HAS_MANAGED_COMPUTERS = EXISTS (SELECT 1 FROM ManagedComputer m"
            + " JOIN Resource c ON c.RESOURCE_ID = m.RESOURCE_ID JOIN Resource r ON r.RESOURCE_ID = d.RESOURCE_ID WHERE m.MANAGED_STATUS = ?"
            + " AND UPPER(c.DOMAIN_NETBIOS_NAME) = UPPER(r.NAME) AND c.CUSTOMER_ID = r.CUSTOMER_ID)";

    public static SoMHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The managed domain of that NetBIOS name: NAME, DOMAIN_NETBIOS_NAME, RESOURCE_ID,
     * CUSTOMER_ID, AD_DOMAIN_NAME, DC_NAME, USER_NAME and PASSWORD (as stored), each present when
     * set; null when no such domain is managed.
     */
    public Properties getDomainInfo(String domainName) {
        final List<Object[]> rows = SoMUtil.rows("SELECT r.NAME, r.RESOURCE_ID, r.CUSTOMER_ID, d.AD_DOMAIN_NAME, d.DC_NAME, d.USER_NAME, d.PASSWORD"
                + " FROM Resource r JOIN ManagedDomain d ON d.RESOURCE_ID = r.RESOURCE_ID WHERE r.RESOURCE_TYPE = ? AND UPPER(r.NAME) = UPPER(?)",
                SoMUtil.DOMAIN_RESOURCE_TYPE, domainName);
        if (rows.isEmpty()) {
            return null;
        }
        final Object[] row = rows.get(0);
        final String[] names = {"NAME", "RESOURCE_ID", "CUSTOMER_ID", "AD_DOMAIN_NAME", "DC_NAME", "USER_NAME", "PASSWORD"};
        final Properties props = new Properties();
        for (int i = 0; i < names.length; i++) {
            if (row[i] != null) {
                props.put(names[i], row[i]);
            }
        }
        props.put("DOMAIN_NETBIOS_NAME", row[0]);
        return props;
    }

    /** Sets HAS_MANAGED_COMPUTERS of every managed domain. */
    public void updateHasManagedComputers() {
        host.Sql.update(HAS_MANAGED, SoMUtil.MANAGED);
    }

    /**
     * Sets HAS_MANAGED_COMPUTERS of the domain of the properties (DOMAIN_NETBIOS_NAME, else NAME).
     */
    public void updateHasManagedComputersForDomain(Properties domain) {
        final Object name = domain.get("DOMAIN_NETBIOS_NAME") != null ? domain.get("DOMAIN_NETBIOS_NAME") : domain.get("NAME");
        final int updated = host.Sql.update(HAS_MANAGED + " WHERE d.RESOURCE_ID IN (SELECT RESOURCE_ID FROM Resource WHERE RESOURCE_TYPE = ? AND UPPER(NAME) = UPPER(?))",
                SoMUtil.MANAGED, SoMUtil.DOMAIN_RESOURCE_TYPE, String.valueOf(name));
        LOGGER.log(Level.FINE, "Managed computers flag of domain {0} set ({1} rows)", new Object[]{name, updated});
    }

    /**
     * The host's AD framework after a domain's details are saved: a new domain goes to the
     * product's hook (plug-in ad.framework: postAddDomainActions, the domain not yet in the
     * database before); a changed password makes the framework ask the product which managed
     * domains' computers to check again, which it logs.
     */
    public void domainDetailsSaved(final Properties domain, final boolean added, final boolean passwordChanged) throws Exception {
        final com.me.devicemanagement.framework.server.common.ADFrameworkImpl framework =
                (com.me.devicemanagement.framework.server.common.ADFrameworkImpl) host.Plugins.get("ad.framework");
        if (added) {
            final Properties managed = new Properties();
            managed.put("isDomainDetailsAvailableInDB", Boolean.FALSE);
            framework.postAddDomainActions(domain, managed);
        }
        if (passwordChanged) {
            final com.adventnet.persistence.DataObject domains = com.adventnet.persistence.DataAccess.get("ManagedDomain",
                    framework.getManagedResourceCriteriaForPasswordChangedDomain());
            LOGGER.log(Level.INFO, "Password of domain {0} changed; managed domains to check: {1}",
                    new Object[] {domain.get("DOMAIN_NETBIOS_NAME"), domains.size("ManagedDomain")});
        }
    }
}
