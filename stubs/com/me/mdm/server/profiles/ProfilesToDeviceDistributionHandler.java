package com.me.mdm.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.config.ProfileUtil;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for ProfilesToDeviceDistributionHandler of the host's profile framework: distribution
 * of profile collections to devices.
 */
public class ProfilesToDeviceDistributionHandler {
    public ProfilesToDeviceDistributionHandler() {
    }

    /**
     * Associates the collections of properties' profileCollectionList with its resourceList,
     * through the module's association plug-in (host-plugins.properties: profile.association).
     * Each collection gets the command name of the request without its Install prefix
     * (InstallBrowserRouter gives BrowserRouter) where it has none of its own.
     */
    public void associateCollectionForResource(final Properties properties) {
        nameCommands(properties, "Install");
        host.Plugins.call("profile.association", "associateCollectionForResource", properties);
    }

    /**
     * Dissociates the collections from the resources through the same plug-in; each collection's
     * command name is the request's without its Remove prefix.
     */
    public void disassociateCollectionForResource(final Properties properties) {
        nameCommands(properties, "Remove");
        host.Plugins.call("profile.association", "disAssociateCollectionForResource", properties);
    }

    private static void nameCommands(final Properties properties, final String prefix) {
        final String commandName = (String) properties.get("commandName");
        final java.util.List collections = (java.util.List) properties.get("profileCollectionList");
        if (commandName == null || collections == null || !commandName.startsWith(prefix)) {
            return;
        }
        for (final Object collection : collections) {
            ((Properties) collection).putIfAbsent("commandName", commandName.substring(prefix.length()));
        }
    }

    /**
     * The devices the profile is on, each with its collection (ProfileUtil).
     */
    public Map getManagedResourcesAssignedForProfile(Long profileID) throws DataAccessException, QueryConstructionException {
        return ProfileUtil.getInstance().getManagedDevicesAssignedForProfile(profileID);
    }
}
