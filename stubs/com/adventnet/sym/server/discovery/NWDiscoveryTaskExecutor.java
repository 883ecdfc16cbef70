package com.adventnet.sym.server.discovery;

import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.winaccess.ADAccessProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for NWDiscoveryTaskExecutor of the host's server framework: network discovery of the
 * customer's managed domains and workgroups (RESOURCE_TYPE 5), run on a thread of its own. Each
 * computer found (the AD domain's computers through ADAccessProvider, a workgroup's through
 * NetworkResourceFinder) that the host does not know yet becomes a Resource (type 1) of its
 * domain, which the scope-of-management pages then offer; the domains' managed-computers flags are
 * set again. Each run is logged.
 */
public class NWDiscoveryTaskExecutor {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final Map<Integer, Thread> RUNNING = new ConcurrentHashMap<Integer, Thread>();

    /**
     * Starts the discovery of the resource type (attributes RESOURCE_TYPE, CUSTOMER_ID) unless one
     * is running.
     */
    public static synchronized void executeTaskNow(Hashtable attributes) {
        final Integer resourceType = (Integer) attributes.get("RESOURCE_TYPE");
        final Long customerId = (Long) attributes.get("CUSTOMER_ID");
        if (RUNNING.containsKey(resourceType)) {
            return;
        }
        final Thread thread = new Thread(() -> {
            try {
                discover(customerId);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Network discovery failed", ex);
            } finally {
                RUNNING.remove(resourceType);
            }
        }, "host-discovery");
        thread.setDaemon(true);
        RUNNING.put(resourceType, thread);
        thread.start();
    }

    /** Whether a discovery of the resource type is running. */
    public static boolean isUpdateInProgress(Integer resourceType) {
        return RUNNING.containsKey(resourceType);
    }

    private static void discover(Long customerId) {
        LOGGER.log(Level.INFO, "Network discovery of the domains of customer {0} started", customerId);
        int found = 0;
        final List<String[]> domains = new ArrayList<String[]>();
        try (java.sql.Connection con = host.Database.getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(
                "SELECT r.NAME, d.IS_AD_DOMAIN FROM Resource r JOIN ManagedDomain d ON d.RESOURCE_ID = r.RESOURCE_ID WHERE r.RESOURCE_TYPE = 5 AND r.CUSTOMER_ID = ?")) {
            ps.setLong(1, customerId);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    domains.add(new String[]{rs.getString(1), String.valueOf(rs.getBoolean(2))});
                }
            }
        } catch (java.sql.SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        for (final String[] domain : domains) {
            final List computers = new ArrayList();
            if (Boolean.parseBoolean(domain[1])) {
                final List attributes = new ArrayList();
                attributes.add("name");
                try {
                    for (final Object object : ADAccessProvider.getInstance().getADObjects(domain[0], 1, null, attributes, 2)) {
                        computers.add(((Properties) object).get("name"));
                    }
                } catch (IllegalStateException ex) {
                    LOGGER.log(Level.WARNING, "Domain {0} not reachable: {1}", new Object[]{domain[0], ex.getMessage()});
                }
            } else {
                for (final Object computer : NetworkResourceFinder.getInstance().getComputers(domain[0])) {
                    computers.add(((Properties) computer).get("NAME"));
                }
            }
            for (final Object name : computers) {
                final String known = host.Sql.queryValue("SELECT COUNT(*) FROM Resource WHERE RESOURCE_TYPE = 1 AND UPPER(NAME) = UPPER(?)"
                        + " AND UPPER(DOMAIN_NETBIOS_NAME) = UPPER(?) AND CUSTOMER_ID = ?", name, domain[0], customerId);
                if ("0".equals(known)) {
                    final long now = System.currentTimeMillis();
                    host.Sql.update("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, DB_ADDED_TIME, DB_UPDATED_TIME, IS_INACTIVE)"
                            + " VALUES (?, ?, 1, ?, ?, ?, FALSE)", name, domain[0], customerId, now, now);
                    found++;
                }
            }
        }
        SoMHandler.getInstance().updateHasManagedComputers();
        LOGGER.log(Level.INFO, "Network discovery of customer {0} ended: {1} new computers", new Object[]{customerId, found});
    }
}
