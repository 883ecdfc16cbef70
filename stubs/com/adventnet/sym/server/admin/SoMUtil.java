package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.dc.server.addons.listener.handler.FreeAddOnListenerHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stand-in for SoMUtil of the host's server framework: the scope of management, the domains and
 * computers the server manages, kept in the host's tables. A computer is a Resource (type 1) in
 * its domain (DOMAIN_NETBIOS_NAME) with a Computer row (OS) and, while managed, a ManagedComputer
 * row (MANAGED_STATUS 61, INSTALLATION_STATUS 21 until its agent reports 22). A user's pick of
 * computers waits in SelectedComputer until addSoMComputers manages it. Agents learn of a removed
 * computer from its file domains/&lt;domain&gt;/resources/&lt;name&gt;.json (IS_DELETED true)
 * and the domain's meta data. Remote agent install runs on machines that are not here: each one
 * asked is recorded in AgentInstallRequest.
 */
public class SoMUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final SoMUtil INSTANCE = new SoMUtil();

    /** Resource type of a computer. */
    public static final int COMPUTER_RESOURCE_TYPE = 1;
    /** Resource type of a domain or workgroup. */
    public static final int DOMAIN_RESOURCE_TYPE = 5;
    /** ManagedComputer.MANAGED_STATUS of a computer in the scope of management. */
    public static final int MANAGED = 61;
    /** ManagedComputer.INSTALLATION_STATUS of a computer whose agent is not installed yet. */
    public static final int YET_TO_INSTALL = 21;
    /** Computer.OS_PLATFORM of Windows, the computers of AD domains and workgroups. */
    public static final int WINDOWS = 1;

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

    /**
     * Tells the agents of each domain (Properties with DOMAIN_NETBIOS_NAME and CUSTOMER_ID) that
     * its computer files changed: the customer's meta data gets the time
     * (ComputerFilesModifiedTime) and the domain's meta-data.xml is written again.
     */
    public void addOrUpdateMetaDataParamForDeletedComputer(List domainList) {
        final String now = String.valueOf(System.currentTimeMillis());
        for (final Object item : domainList) {
            final Properties domain = (Properties) item;
            final Long customerId = Long.valueOf(String.valueOf(domain.get("CUSTOMER_ID")));
            final String domainName = (String) domain.get("DOMAIN_NETBIOS_NAME");
            try {
                DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("ComputerFilesModifiedTime", now, customerId);
                DCMetaDataUtil.getInstance().generateMetaData(customerId, domainName);
            } catch (SyMException ex) {
                LOGGER.log(Level.WARNING, "Cannot write the meta data of domain " + domainName, ex);
            }
        }
    }

    /**
     * Keeps the computers a user picked (props: userID, customerID, networkType AD or WG,
     * containerName the domain, COMPUTERS_LIST of Properties with name, FULL_NAME and, from AD,
     * objectGUID and operatingSystem). The pick replaces what the user picked before and was
     * never managed (a pick refused, e.g. past the free edition's limit); a computer listed twice
     * is kept once. Returns the number kept.
     */
    public int addSelectedComputers(Properties props) {
        final Long userId = (Long) props.get("userID");
        final Long customerId = Long.valueOf(String.valueOf(props.get("customerID")));
        final String domainName = (String) props.get("containerName");
        final String networkType = (String) props.get("networkType");
        final List computers = (List) props.get("COMPUTERS_LIST");
        host.Sql.update("DELETE FROM SelectedComputer WHERE LOGON_USER_ID = ?", userId);
        int added = 0;
        for (final Object item : computers) {
            final Properties computer = (Properties) item;
            final String name = (String) computer.get("name");
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            final String picked = host.Sql.queryValue("SELECT COUNT(*) FROM SelectedComputer WHERE LOGON_USER_ID = ? AND UPPER(COMPUTER_NAME) = UPPER(?)"
                    + " AND UPPER(DOMAIN_NAME) = UPPER(?)", userId, name.trim(), domainName);
            if (!"0".equals(picked)) {
                continue;
            }
            host.Sql.update("INSERT INTO SelectedComputer (LOGON_USER_ID, CUSTOMER_ID, COMPUTER_NAME, FULL_NAME, GUID, OS_NAME, DOMAIN_NAME, NETWORK_TYPE, ADDED_TIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", userId, customerId, name.trim(), computer.get("FULL_NAME"), computer.get("objectGUID"),
                    computer.get("operatingSystem"), domainName, networkType, System.currentTimeMillis());
            added++;
        }
        LOGGER.log(Level.INFO, "{0} computers of {1} picked by user {2}", new Object[]{added, domainName, userId});
        return added;
    }

    /**
     * Brings the computers the user picked into the scope of management of the customer: each
     * gets its Resource (the one already known in its domain, or a new one), its Computer row and
     * a ManagedComputer row (managed, agent yet to install). The pick is then cleared. Returns the
     * resource ids of the computers that were not managed before.
     */
    public List addSoMComputers(Long userId, Long customerId) {
        final List resourceList = new ArrayList();
        final long now = System.currentTimeMillis();
        try {
            final DataObject selectedDO = DataAccess.get("SelectedComputer", new Criteria(Column.getColumn("SelectedComputer", "LOGON_USER_ID"), userId, QueryConstants.EQUAL));
            final Iterator<Row> rows = selectedDO.getRows("SelectedComputer");
            while (rows.hasNext()) {
                final Row selected = rows.next();
                final String name = (String) selected.get("COMPUTER_NAME");
                final String domainName = (String) selected.get("DOMAIN_NAME");
                final String osName = (String) selected.get("OS_NAME");
                final Criteria computerCriteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false)
                        .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false))
                        .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), COMPUTER_RESOURCE_TYPE, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
                query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                query.addSelectColumn(Column.getColumn(null, "*"));
                query.setCriteria(computerCriteria);
                final DataObject computerDO = DataAccess.get(query);
                Row resourceRow = computerDO.getRow("Resource");
                final boolean isNew = resourceRow == null;
                if (isNew) {
                    resourceRow = new Row("Resource");
                    resourceRow.set("NAME", name);
                    resourceRow.set("DOMAIN_NETBIOS_NAME", domainName);
                    resourceRow.set("RESOURCE_TYPE", COMPUTER_RESOURCE_TYPE);
                    resourceRow.set("CUSTOMER_ID", customerId);
                    resourceRow.set("DB_ADDED_TIME", now);
                }
                resourceRow.set("IS_INACTIVE", Boolean.FALSE);
                resourceRow.set("DB_UPDATED_TIME", now);
                Row managedRow = computerDO.getRow("ManagedComputer");
                if (managedRow != null && Integer.valueOf(MANAGED).equals(managedRow.get("MANAGED_STATUS"))) {
                    continue;
                }
                final DataObject writeDO = isNew ? new WritableDataObject() : computerDO;
                if (isNew) {
                    writeDO.addRow(resourceRow);
                } else {
                    writeDO.updateRow(resourceRow);
                }
                final boolean newManaged = managedRow == null;
                if (newManaged) {
                    managedRow = new Row("ManagedComputer");
                    managedRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                    managedRow.set("INSTALLATION_STATUS", YET_TO_INSTALL);
                }
                managedRow.set("MANAGED_STATUS", MANAGED);
                managedRow.set("ADDED_TIME", now);
                managedRow.set("FULL_NAME", selected.get("FULL_NAME") != null ? selected.get("FULL_NAME") : name);
                managedRow.set("GUID", selected.get("GUID"));
                managedRow.set("OS_NAME", osName);
                if (newManaged) {
                    writeDO.addRow(managedRow);
                } else {
                    writeDO.updateRow(managedRow);
                }
                Row computerRow = computerDO.getRow("Computer");
                final boolean newComputer = isNew || computerRow == null;
                if (newComputer) {
                    computerRow = new Row("Computer");
                    computerRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                }
                if (osName != null || computerRow.get("OS_NAME") == null) {
                    computerRow.set("OS_NAME", osName);
                    computerRow.set("OS_PLATFORM", getPlatform(osName));
                }
                if (newComputer) {
                    writeDO.addRow(computerRow);
                } else {
                    writeDO.updateRow(computerRow);
                }
                if (isNew) {
                    DataAccess.add(writeDO);
                } else {
                    DataAccess.update(writeDO);
                }
                resourceList.add((Long) writeDO.getFirstValue("Resource", "RESOURCE_ID"));
            }
            DataAccess.delete("SelectedComputer", new Criteria(Column.getColumn("SelectedComputer", "LOGON_USER_ID"), userId, QueryConstants.EQUAL));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Cannot add the computers picked by user " + userId, ex);
            throw new IllegalStateException(ex);
        }
        SoMHandler.getInstance().updateHasManagedComputers();
        writeSoMProps();
        LOGGER.log(Level.INFO, "Computers {0} added to the scope of management by user {1}", new Object[]{resourceList, userId});
        return resourceList;
    }

    /**
     * Computer.OS_PLATFORM of an operating system name: 2 for Mac, 3 for Linux, else Windows (1),
     * the platform of the computers in AD domains and workgroups when AD gives no name.
     */
    private static int getPlatform(String osName) {
        final String os = osName == null ? "" : osName.toLowerCase();
        if (os.contains("mac")) {
            return 2;
        }
        if (os.contains("linux") || os.contains("ubuntu")) {
            return 3;
        }
        return WINDOWS;
    }

    /**
     * Writes the computer files (domains/&lt;domain&gt;/resources/&lt;name&gt;.json with
     * RESOURCE_ID and IS_DELETED false) of the computers an add-on may use in the free edition,
     * and the meta data of their domains.
     */
    public void generateComputerXMLsForFreeAddons() {
        final Map<String, Properties> domains = new LinkedHashMap<String, Properties>();
        for (final Object[] computer : rows("SELECT r.RESOURCE_ID, r.NAME, r.DOMAIN_NETBIOS_NAME, r.CUSTOMER_ID FROM FreeAddOnComputer f"
                + " JOIN Resource r ON r.RESOURCE_ID = f.RESOURCE_ID")) {
            writeComputerFile((Long) computer[0], (String) computer[1], (String) computer[2], (Long) computer[3], false);
            addDomain(domains, computer[2], computer[3]);
        }
        this.addOrUpdateMetaDataParamForDeletedComputer(new ArrayList(domains.values()));
    }

    /**
     * Names of the managed domains that are AD domains.
     */
    public List getADManagedDomainNames() throws SyMException {
        final List names = new ArrayList();
        for (final Object[] row : rows("SELECT r.NAME FROM ManagedDomain d JOIN Resource r ON r.RESOURCE_ID = d.RESOURCE_ID WHERE d.IS_AD_DOMAIN = TRUE ORDER BY r.NAME")) {
            names.add(row[0]);
        }
        return names;
    }

    /**
     * The agent version the computer's agent reported (ManagedComputer.AGENT_VERSION); null when
     * no agent reported one.
     */
    public String getAgentVersionForComputer(Long resourceId) {
        return host.Sql.queryValue("SELECT AGENT_VERSION FROM ManagedComputer WHERE RESOURCE_ID = ?", resourceId);
    }

    /**
     * The computers of the scope of management meeting the criteria (on Resource or
     * ManagedComputer columns; null for all): their Resource, ManagedComputer and Computer rows.
     */
    public DataObject getAllSoMComputer(Criteria criteria) {
        try {
            return DataAccess.get(somQuery(criteria));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the managed computers", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Resource ids of the computers an add-on may use in the free edition.
     */
    public Object getFreeAddOnComputersForAddons() {
        final List<Long> ids = new ArrayList<Long>();
        for (final Object[] row : rows("SELECT RESOURCE_ID FROM FreeAddOnComputer ORDER BY RESOURCE_ID")) {
            ids.add((Long) row[0]);
        }
        return ids.toArray(new Long[ids.size()]);
    }

    /**
     * Number of computers in the scope of management, of the domain when one is named.
     */
    public int getManagedComputersCount(String domainName) {
        if (domainName == null) {
            return Integer.parseInt(host.Sql.queryValue("SELECT COUNT(*) FROM ManagedComputer WHERE MANAGED_STATUS = ?", MANAGED));
        }
        return Integer.parseInt(host.Sql.queryValue("SELECT COUNT(*) FROM ManagedComputer m JOIN Resource r ON r.RESOURCE_ID = m.RESOURCE_ID"
                + " WHERE m.MANAGED_STATUS = ? AND UPPER(r.DOMAIN_NETBIOS_NAME) = UPPER(?)", MANAGED, domainName));
    }

    /**
     * Number of picked computers (all users') meeting the criteria on SelectedComputer.
     */
    public int getSelectedComputersCount(Criteria criteria) {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("SelectedComputer"));
            query.addSelectColumn(Column.getColumn("SelectedComputer", "*"));
            query.setCriteria(criteria);
            return DataAccess.get(query).size("SelectedComputer");
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Cannot count the picked computers", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Resource ids of the computers of the scope of management meeting the criteria (on Resource
     * or ManagedComputer columns; null for all).
     */
    public List getSoMResourceIDs(Criteria criteria) {
        final List ids = new ArrayList();
        try {
            final Iterator<Row> rows = DataAccess.get(somQuery(criteria)).getRows("ManagedComputer");
            while (rows.hasNext()) {
                ids.add(rows.next().get("RESOURCE_ID"));
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the managed computers", ex);
            throw new IllegalStateException(ex);
        }
        return ids;
    }

    private static SelectQuery somQuery(Criteria criteria) {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return query;
    }

    /**
     * Number of managed domains that are workgroups.
     */
    public Object getWGManagedDomainsCount() {
        return Integer.valueOf(host.Sql.queryValue("SELECT COUNT(*) FROM ManagedDomain WHERE IS_AD_DOMAIN IS NULL OR IS_AD_DOMAIN = FALSE"));
    }

    /**
     * The resources of the list whose computers run one of the platforms (Computer.OS_PLATFORM),
     * in the list's order.
     */
    public List getresourceListForPlatForm(List resourceList, Integer[] platforms) {
        final List result = new ArrayList();
        final List<Integer> platformList = Arrays.asList(platforms);
        for (final Object resourceId : resourceList) {
            final String platform = host.Sql.queryValue("SELECT OS_PLATFORM FROM Computer WHERE RESOURCE_ID = ?", resourceId);
            if (platform != null && platformList.contains(Integer.valueOf(platform))) {
                result.add(resourceId);
            }
        }
        return result;
    }

    /**
     * Takes the computers (resource ids as numbers or text) out of the scope of management, as
     * the user asked: their ManagedComputer, Computer, install source, command device, agent
     * contact, group membership, free add-on and pending command rows go; the Resource stays, as
     * the computer is still in its domain. Each computer's file tells its agent it is deleted.
     */
    public void removeComputers(Object[] resourceIds, Long userId) {
        final Map<String, Properties> domains = new LinkedHashMap<String, Properties>();
        for (final Object id : resourceIds) {
            final Long resourceId = Long.valueOf(String.valueOf(id));
            final List<Object[]> resource = rows("SELECT r.NAME, r.DOMAIN_NETBIOS_NAME, r.CUSTOMER_ID FROM Resource r JOIN ManagedComputer m ON m.RESOURCE_ID = r.RESOURCE_ID"
                    + " WHERE r.RESOURCE_ID = ?", resourceId);
            if (resource.isEmpty()) {
                LOGGER.log(Level.INFO, "Computer {0} is not managed: nothing to remove", resourceId);
                continue;
            }
            host.Sql.update("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID = ?", resourceId);
            host.Sql.update("DELETE FROM CustomGroupMemberRel WHERE MEMBER_RESOURCE_ID = ?", resourceId);
            for (final String table : new String[]{"ManagedDevice", "AgentContact", "ManagedComputerToInstallSource", "FreeAddOnComputer", "Computer", "ManagedComputer"}) {
                host.Sql.update("DELETE FROM " + table + " WHERE RESOURCE_ID = ?", resourceId);
            }
            final Object[] computer = resource.get(0);
            writeComputerFile(resourceId, (String) computer[0], (String) computer[1], (Long) computer[2], true);
            addDomain(domains, computer[1], computer[2]);
            LOGGER.log(Level.INFO, "Computer {0} ({1}) removed from the scope of management by user {2}", new Object[]{resourceId, computer[0], userId});
        }
        this.addOrUpdateMetaDataParamForDeletedComputer(new ArrayList(domains.values()));
        SoMHandler.getInstance().updateHasManagedComputers();
        writeSoMProps();
    }

    /**
     * Asks for the agent to be installed remotely on the computers. The install runs on machines
     * that are not here: each request is recorded (AgentInstallRequest) with the user who asked.
     */
    public void startAgentInstallation(List resourceList, Long userId, String userName) {
        final long now = System.currentTimeMillis();
        for (final Object resourceId : resourceList) {
            host.Sql.update("INSERT INTO AgentInstallRequest (RESOURCE_ID, REQUESTED_BY, REQUESTED_USER_NAME, REQUESTED_TIME) VALUES (?, ?, ?, ?)",
                    resourceId, userId, userName, now);
        }
        LOGGER.log(Level.INFO, "Remote agent installation asked by {0} for {1}", new Object[]{userName, resourceList});
    }

    /**
     * Sets the computers an add-on may use in the free edition (replacing the earlier set), and
     * tells the free add-on listeners (FreeAddOnListenerHandler).
     */
    public void updateFreeComputersForAddons(Long[] resourceIds) {
        host.Sql.update("DELETE FROM FreeAddOnComputer");
        for (final Long resourceId : resourceIds) {
            host.Sql.update("INSERT INTO FreeAddOnComputer (RESOURCE_ID) VALUES (?)", resourceId);
        }
        for (final FreeAddOnsComputerListener listener : FreeAddOnListenerHandler.getInstance().getListeners()) {
            listener.computersModified(resourceIds);
        }
    }

    /**
     * Writes domains/&lt;domain&gt;/resources/&lt;name&gt;.json under the customer's client data:
     * {"ResourceDetails":{"RESOURCE_ID", "IS_DELETED"}}, the file the agent of the computer reads.
     */
    /** Adds the domain (its properties DOMAIN_NETBIOS_NAME and CUSTOMER_ID) to domains, once. */
    private static void addDomain(final Map<String, Properties> domains, final Object domainName, final Object customerId) {
        domains.computeIfAbsent(customerId + "/" + domainName, key -> {
            final Properties domain = new Properties();
            domain.put("DOMAIN_NETBIOS_NAME", domainName);
            domain.put("CUSTOMER_ID", customerId);
            return domain;
        });
    }

        private static void writeComputerFile(Long resourceId, String name, String domainName, Long customerId, boolean deleted) {
        final File dir = new File(DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "domains"
                + File.separator + domainName + File.separator + "resources");
        final File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".json");
        final JSONObject details = new JSONObject();
        details.put("RESOURCE_ID", String.valueOf(resourceId));
        details.put("IS_DELETED", String.valueOf(deleted));
        try {
            dir.mkdirs();
            Files.write(file.toPath(), new JSONObject().put("ResourceDetails", details).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Cannot write the computer file " + file, ex);
        }
    }

    private static void writeSoMProps() {
        try {
            writeSoMPropsInFile();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Cannot write the scope of management file", ex);
        }
    }

    /** The rows of an SQL select with parameters, each as its column values. */
    static List<Object[]> rows(final String sql, final Object... params) {
        final List<Object[]> rows = new ArrayList<Object[]>();
        try (Connection con = host.Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                final int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    final Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
        return rows;
    }
}
