package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.SoMUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for AgentStatusUpdator of the host's server framework: takes an agent's installation
 * status (the agent's message data: NAME and DOMAIN_NETBIOS_NAME of its computer, or its
 * RESOURCE_ID; INSTALLATION_STATUS 22 installed, 23 uninstalled; AGENT_VERSION; FQDN_NAME,
 * OS_NAME and OS_VERSION when sent) onto the managed computer: ManagedComputer, Computer, the
 * agent's contact time, the computer's command device (ManagedDevice, UDID = resource id, once the
 * agent is installed) and, the host serving this module on its own, the module's managed-resource
 * row (ManagedResourceBsp: managed 61 or, once uninstalled, 62). The properties then carry the
 * computer's RESOURCE_ID and CUSTOMER_ID as numbers; an agent of a computer outside the scope of
 * management changes nothing and leaves without RESOURCE_ID.
 */
public class AgentStatusUpdator {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final AgentStatusUpdator INSTANCE = new AgentStatusUpdator();

    private static final int INSTALLED = 22;
    private static final int UNINSTALLED = 23;
    private static final int UNMANAGED = 62;

    public static AgentStatusUpdator getInstance() {
        return INSTANCE;
    }

    public synchronized void updateAgentStatus(Properties props, Object userName) {
        final Object[] computer = findComputer(props);
        if (computer == null) {
            props.remove("RESOURCE_ID");
            LOGGER.log(Level.WARNING, "Agent status of a computer outside the scope of management: {0}\\{1}",
                    new Object[]{props.get("DOMAIN_NETBIOS_NAME"), props.get("NAME")});
            return;
        }
        final Long resourceId = (Long) computer[0];
        final Long customerId = (Long) computer[1];
        final long now = System.currentTimeMillis();
        final Integer status = props.get("INSTALLATION_STATUS") == null ? null : Integer.valueOf(String.valueOf(props.get("INSTALLATION_STATUS")).trim());
        final String version = (String) props.get("AGENT_VERSION");
        if (status != null) {
            host.Sql.update("UPDATE ManagedComputer SET INSTALLATION_STATUS = ? WHERE RESOURCE_ID = ?", status, resourceId);
        }
        if (status != null && status == INSTALLED) {
            host.Sql.update("UPDATE ManagedComputer SET AGENT_INSTALLED_TIME = ? WHERE RESOURCE_ID = ? AND AGENT_INSTALLED_TIME IS NULL", now, resourceId);
            host.Sql.update("MERGE INTO ManagedDevice (RESOURCE_ID, UDID) KEY (RESOURCE_ID) VALUES (?, ?)", resourceId, String.valueOf(resourceId));
        } else if (status != null && status == UNINSTALLED) {
            host.Sql.update("DELETE FROM ManagedDevice WHERE RESOURCE_ID = ?", resourceId);
        }
        if (version != null) {
            host.Sql.update("UPDATE ManagedComputer SET AGENT_VERSION = ? WHERE RESOURCE_ID = ?", version, resourceId);
        }
        for (final String column : new String[]{"FQDN_NAME", "OS_NAME"}) {
            if (props.get(column) != null) {
                host.Sql.update("UPDATE ManagedComputer SET " + column + " = ? WHERE RESOURCE_ID = ?", props.get(column), resourceId);
            }
        }
        for (final String column : new String[]{"OS_NAME", "OS_VERSION"}) {
            if (props.get(column) != null) {
                host.Sql.update("UPDATE Computer SET " + column + " = ? WHERE RESOURCE_ID = ?", props.get(column), resourceId);
            }
        }
        host.Sql.update("MERGE INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) KEY (RESOURCE_ID) VALUES (?, ?)", resourceId, now);
        if (status != null) {
            host.Sql.update("MERGE INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, INSTALLATION_STATUS, MANAGED_STATUS, COMPONENT_VERSION, LAST_ACCESS_TIME)"
                    + " KEY (MANAGED_RESOURCE_ID) VALUES (?, ?, ?, ?, ?)", resourceId, status, status == UNINSTALLED ? UNMANAGED : SoMUtil.MANAGED,
                    version != null ? version : "--", now);
        }
        props.put("RESOURCE_ID", resourceId);
        props.put("CUSTOMER_ID", customerId);
        LOGGER.log(Level.INFO, "Agent status of computer {0}: installation status {1}, version {2}", new Object[]{resourceId, status, version});
    }

    /** Resource id and customer of the managed computer the agent names, or null. */
    private static Object[] findComputer(Properties props) {
        final String select = "SELECT r.RESOURCE_ID, r.CUSTOMER_ID FROM Resource r JOIN ManagedComputer m ON m.RESOURCE_ID = r.RESOURCE_ID WHERE m.MANAGED_STATUS = ? AND ";
        final Object id = props.get("RESOURCE_ID");
        if (id != null && String.valueOf(id).trim().matches("\\d+")) {
            final List<Object[]> rows = rows(select + "r.RESOURCE_ID = ?", SoMUtil.MANAGED, Long.valueOf(String.valueOf(id).trim()));
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
        }
        if (props.get("NAME") != null && props.get("DOMAIN_NETBIOS_NAME") != null) {
            final List<Object[]> rows = rows(select + "UPPER(r.NAME) = UPPER(?) AND UPPER(r.DOMAIN_NETBIOS_NAME) = UPPER(?)",
                    SoMUtil.MANAGED, props.get("NAME"), props.get("DOMAIN_NETBIOS_NAME"));
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
        }
        return null;
    }

    private static List<Object[]> rows(final String sql, final Object... params) {
        final List<Object[]> rows = new java.util.ArrayList<Object[]>();
        try (java.sql.Connection con = host.Database.getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new Object[]{rs.getLong(1), rs.getLong(2)});
                }
            }
        } catch (java.sql.SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
        return rows;
    }
}
