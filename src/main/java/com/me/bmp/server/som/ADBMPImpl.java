/*
 * Supplies the framework's domain-management hooks for this product by extending ADFrameworkImpl.
 * Resource hash updates, hash removal and metadata generation do nothing here, and resource
 * deletion returns null. After a domain is added, the managed-computers flag is refreshed and
 * metadata is built only when the domain's details were not already stored. Errors there are
 * logged, not thrown.
 */
package com.me.bmp.server.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.common.ADFrameworkImpl;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADBMPImpl extends ADFrameworkImpl {

    @Override
    public void updateHasManagedResourceInHash(String instanceName,
            Long resourceID, Boolean isMobileDeviceDelete){}

    @Override
    public void removeHasManagedResourceFromHash(String resourceName,
            Long resourceID){ }

    @Override
    public void generateMetaData(Long customerID, String resourceName){ }

    /**
     * Callers get null instead of a Properties result for every deletion.
     */
    @Override
    public Properties deleteManagedResource(String instanceName) { return null; }

    @Override
    public void postAddDomainActions(Properties properties, Properties managedDomain){
        try {
            SoMHandler.getInstance().updateHasManagedComputersForDomain(
                    properties);
            // managedDomain must hold a Boolean under isDomainDetailsAvailableInDB. If the key is
            // missing, unboxing throws a NullPointerException. The catch below logs it after the
            // flag update has already run.
            boolean isDomainDetailsAvailableInDB = ((Boolean) managedDomain
                    .get("isDomainDetailsAvailableInDB")).booleanValue();
            if (isDomainDetailsAvailableInDB == false) {
                // Metadata is keyed by the CUSTOMER_ID Long and the DOMAIN_NETBIOS_NAME string,
                // both read from properties.
                DCMetaDataUtil.getInstance().generateMetaData(
                        ((Long) properties.get("CUSTOMER_ID")),
                        properties.getProperty("DOMAIN_NETBIOS_NAME"));
            }

        }
        catch (Exception ex) {
            Logger.getLogger("BSPSoMLogger").log(Level.SEVERE,
                    "Exception in postAddDomainActions...", ex);
        }
    }

    @Override
    public Criteria getManagedResourceCriteriaForPasswordChangedDomain(){
        final Column criCol = Column.getColumn("ManagedDomain",
                "HAS_MANAGED_COMPUTERS");
        // Matches only ManagedDomain rows whose HAS_MANAGED_COMPUTERS equals TRUE.
        Criteria hasManagedCriteria = new Criteria(criCol, Boolean.TRUE, QueryConstants.EQUAL);
        return hasManagedCriteria;
    }

}
