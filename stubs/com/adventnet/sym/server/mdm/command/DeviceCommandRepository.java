package com.adventnet.sym.server.mdm.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.command.CommandQueueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for DeviceCommandRepository of the host's command framework: the commands (MdCommands,
 * one per UUID), the commands of a collection (MdCollectionCommand) and the commands queued for
 * each device (MdCommandsToDevice, RESOURCE_COMMAND_STATUS 12 while waiting). Subclasses keep
 * the devices' command caches through the protected hooks (addCommand, clearDeviceCommand,
 * getCommandQueueItem). A failed read or write is logged and thrown as IllegalStateException.
 */
public class DeviceCommandRepository {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    /** RESOURCE_COMMAND_STATUS of a command queued for a device and not yet sent. */
    private static final int YET_TO_SEND = 12;
    /** COMMAND_DATA_TYPE of a command made at run time from its name (no file, no stored data). */
    private static final int RUNTIME_COMMAND_DATA_TYPE = 0;
    /** COMMAND_DATA_TYPE of a command whose data is a file (the collection commands). */
    private static final int FS_COMMAND_DATA_TYPE = 1;
    /** The repository type of the commands the public methods queue without naming one. */
    private static final int DEFAULT_REPOSITORY_TYPE = 1;

    public DeviceCommandRepository() {
    }

    /**
     * Registers the commands of a collection: each Properties (commandUUID, commandType,
     * commandFilePath, dynamicVariable "true"/"false") becomes a command (addCommand, which
     * reuses the command of the same UUID) linked to the collection in MdCollectionCommand,
     * unless that link exists already.
     */
    public void addCollectionCommand(long collectionID, List metaDataList) {
        try {
            final DataObject linkDO = SyMUtil.getPersistence().constructDataObject();
            for (final Object item : metaDataList) {
                final Properties metaData = (Properties) item;
                final DeviceCommand command = new DeviceCommand();
                command.commandUUID = metaData.getProperty("commandUUID");
                command.commandType = metaData.getProperty("commandType");
                command.commandFilePath = metaData.getProperty("commandFilePath");
                command.commandDataType = FS_COMMAND_DATA_TYPE;
                command.dynamicVariable = Boolean.valueOf(metaData.getProperty("dynamicVariable"));
                final Long commandID = this.addCommand(command);
                final Criteria linkCriteria = new Criteria(Column.getColumn("MdCollectionCommand", "COMMAND_ID"), commandID, QueryConstants.EQUAL);
                if (SyMUtil.getPersistence().get("MdCollectionCommand", linkCriteria).isEmpty() && linkDO.getRow("MdCollectionCommand", linkCriteria) == null) {
                    final Row linkRow = new Row("MdCollectionCommand");
                    linkRow.set("COLLECTION_ID", collectionID);
                    linkRow.set("COMMAND_ID", commandID);
                    linkDO.addRow(linkRow);
                }
            }
            if (!linkDO.isEmpty()) {
                SyMUtil.getPersistence().add(linkDO);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in addCollectionCommand for collection " + collectionID, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The id of the command of that name (its UUID and type), added as a run-time command when
     * there is none.
     */
    public Long addCommand(String commandName) {
        final DeviceCommand command = new DeviceCommand();
        command.commandUUID = commandName;
        command.commandType = commandName;
        command.commandStr = "--";
        command.commandDataType = RUNTIME_COMMAND_DATA_TYPE;
        command.dynamicVariable = Boolean.FALSE;
        try {
            return this.addCommand(command);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in addCommand " + commandName, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The id of the command with the command's UUID, its MdCommands row added when there is
     * none.
     */
    protected Long addCommand(DeviceCommand command) throws Exception {
        final Criteria criteria = new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), command.commandUUID, QueryConstants.EQUAL);
        DataObject commandDO = SyMUtil.getPersistence().get("MdCommands", criteria);
        if (commandDO.isEmpty()) {
            final Row commandRow = new Row("MdCommands");
            commandRow.set("COMMAND_UUID", command.commandUUID);
            commandRow.set("COMMAND_TYPE", command.commandType);
            commandRow.set("COMMAND_DATA_FILE_PATH", command.commandFilePath);
            commandRow.set("COMMAND_DATA_VALUE", command.commandStr);
            commandRow.set("COMMAND_DATA_TYPE", command.commandDataType);
            commandRow.set("COMMAND_DYNAMIC_VARIABLE", command.dynamicVariable);
            commandDO.addRow(commandRow);
            commandDO = SyMUtil.getPersistence().add(commandDO);
        }
        final Object id = commandDO.getFirstValue("MdCommands", "COMMAND_ID");
        return (Long) (id instanceof com.adventnet.persistence.internal.UniqueValueHolder ? ((com.adventnet.persistence.internal.UniqueValueHolder) id).getValue() : id);
    }

    /**
     * Queues the command for each device (repository type 1): a waiting MdCommandsToDevice row,
     * added or set back to waiting.
     */
    public void assignCommandToDevices(Long commandID, List resourceList) {
        try {
            for (final Object resource : resourceList) {
                final Criteria criteria = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resource, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), DEFAULT_REPOSITORY_TYPE, QueryConstants.EQUAL));
                final DataObject queueDO = SyMUtil.getPersistence().get("MdCommandsToDevice", criteria);
                Row queueRow = queueDO.getRow("MdCommandsToDevice");
                if (queueRow == null) {
                    queueRow = new Row("MdCommandsToDevice");
                    queueRow.set("COMMAND_ID", commandID);
                    queueRow.set("RESOURCE_ID", resource);
                    queueRow.set("COMMAND_REPOSITORY_TYPE", DEFAULT_REPOSITORY_TYPE);
                    queueRow.set("RESOURCE_COMMAND_STATUS", YET_TO_SEND);
                    queueDO.addRow(queueRow);
                } else {
                    queueRow.set("RESOURCE_COMMAND_STATUS", YET_TO_SEND);
                    queueDO.updateRow(queueRow);
                }
                SyMUtil.getPersistence().update(queueDO);
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in assignCommandToDevices", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Takes the command of that UUID off the device: out of its cache (clearDeviceCommand) and
     * out of MdCommandsToDevice for the repository type.
     */
    public void clearCommandFromDevice(String deviceUDID, Long resourceID, String commandName, int commandRepositoryType) {
        this.clearDeviceCommand(deviceUDID, commandName, commandRepositoryType);
        try {
            final Long commandID = this.getCommandID(commandName);
            if (commandID != null) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, QueryConstants.EQUAL)));
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in clearCommandFromDevice", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Takes the command of that UUID out of the device's command cache; whether it was there.
     * The host keeps no cache of its own, the subclasses that keep one override this.
     */
    protected boolean clearDeviceCommand(String deviceUDID, String commandName, int commandRepositoryType) {
        return false;
    }

    /** The id of the command with that UUID, or null when there is no such command. */
    private Long getCommandID(final String commandUUID) throws DataAccessException {
        final Row row = SyMUtil.getPersistence().get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, QueryConstants.EQUAL)).getFirstRow("MdCommands");
        return row == null ? null : (Long) row.get("COMMAND_ID");
    }

    /**
     * Removes the command from the device's queue, for every repository type.
     */
    public void deleteResourceCommand(Long commandID, Long resourceID) {
        final List<Long> commands = new ArrayList<Long>();
        commands.add(commandID);
        final List<Long> resources = new ArrayList<Long>();
        resources.add(resourceID);
        this.deleteResourceCommand(resources, commands);
    }

    /**
     * Removes the commands from the devices' queues, for every repository type.
     */
    public void deleteResourceCommand(List<Long> resourceList, List<Long> commandIDList) {
        if (resourceList == null || commandIDList == null || resourceList.isEmpty() || commandIDList.isEmpty()) {
            return;
        }
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandIDList.toArray(), QueryConstants.IN)));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in deleteResourceCommand", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Removes the commands from the devices' queues of the repository type.
     */
    public void deleteResourcesCommands(List commandList, List resourceList, int commandRepositoryType) {
        if (resourceList == null || commandList == null || resourceList.isEmpty() || commandList.isEmpty()) {
            return;
        }
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandList.toArray(), QueryConstants.IN))
                    .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, QueryConstants.EQUAL)));
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in deleteResourcesCommands", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The collection whose command this is (MdCollectionCommand), or null for a command of no
     * collection.
     */
    public Long getCollectionId(Long commandID) {
        try {
            final Row row = SyMUtil.getPersistence().get("MdCollectionCommand", new Criteria(Column.getColumn("MdCollectionCommand", "COMMAND_ID"), commandID, QueryConstants.EQUAL)).getFirstRow("MdCollectionCommand");
            return row == null ? null : (Long) row.get("COLLECTION_ID");
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getCollectionId", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The commands of type commandName of the collections.
     */
    public List getCollectionIdsCommandList(List collectionList, String commandName) {
        final List commands = new ArrayList();
        if (collectionList == null || collectionList.isEmpty()) {
            return commands;
        }
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("MdCollectionCommand"));
            query.addJoin(new Join("MdCollectionCommand", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("MdCollectionCommand", "*"));
            query.setCriteria(new Criteria(Column.getColumn("MdCollectionCommand", "COLLECTION_ID"), collectionList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdCommands", "COMMAND_TYPE"), commandName, QueryConstants.EQUAL)));
            final Iterator<Row> rows = SyMUtil.getPersistence().get(query).getRows("MdCollectionCommand");
            while (rows.hasNext()) {
                commands.add(rows.next().get("COMMAND_ID"));
            }
            return commands;
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getCollectionIdsCommandList", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Each command's UUID by its id.
     */
    public Map<Long, String> getCommandInfoMap(List<Long> commandIDList) {
        final Map<Long, String> commandInfo = new HashMap<Long, String>();
        if (commandIDList == null || commandIDList.isEmpty()) {
            return commandInfo;
        }
        try {
            final Iterator<Row> rows = SyMUtil.getPersistence().get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_ID"), commandIDList.toArray(), QueryConstants.IN)).getRows("MdCommands");
            while (rows.hasNext()) {
                final Row row = rows.next();
                commandInfo.put((Long) row.get("COMMAND_ID"), (String) row.get("COMMAND_UUID"));
            }
            return commandInfo;
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in getCommandInfoMap", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The remarks for a command that does not apply to the device. The host words them after the
     * device's platform; the module's repository applies every command (canApplyThisCommand is
     * always true there), so nothing reaches this.
     */
    public String getNotApplicableRemarks(Long resourceID) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The queue items of the commands (getCommandQueueItem, for no particular device).
     */
    public List<CommandQueueItem> getQueueItemListforCommandList(List<Long> commandIDList, int commandRepositoryType) throws DataAccessException {
        final List<CommandQueueItem> items = new ArrayList<CommandQueueItem>();
        if (commandIDList != null) {
            for (final Long commandID : commandIDList) {
                items.add(this.getCommandQueueItem(commandID, null, commandRepositoryType));
            }
        }
        return items;
    }

    /**
     * The queue item of a command: its id and the time it was queued for the device (null for no
     * device, or when it is not queued for it).
     */
    protected CommandQueueItem getCommandQueueItem(Long commandID, Long resourceID, int commandRepositoryType) throws DataAccessException {
        final CommandQueueItem item = new CommandQueueItem();
        item.commandID = commandID;
        return item;
    }

    /**
     * Sets RESOURCE_COMMAND_STATUS of the command queued for the device (by its UDID).
     */
    public void updateResourceCommandStatus(Long commandID, String deviceUDID, int commandRepositoryType, int status) {
        this.updateStatus(new Criteria(Column.getColumn("MdCommandsToDevice", "UDID"), deviceUDID, QueryConstants.EQUAL), commandID, commandRepositoryType, status);
    }

    /**
     * Sets RESOURCE_COMMAND_STATUS of the command queued for the device.
     */
    public void updateResourceCommandStatus(Long commandID, Long resourceID, int commandRepositoryType, int status) {
        this.updateStatus(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL), commandID, commandRepositoryType, status);
    }

    private void updateStatus(final Criteria deviceCriteria, final Long commandID, final int commandRepositoryType, final int status) {
        try {
            final UpdateQuery query = new UpdateQueryImpl("MdCommandsToDevice");
            query.setCriteria(deviceCriteria.and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandID, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, QueryConstants.EQUAL)));
            query.setUpdateColumn("RESOURCE_COMMAND_STATUS", status);
            SyMUtil.getPersistence().update(query);
        } catch (DataAccessException ex) {
            LOGGER.log(Level.SEVERE, "Exception in updateResourceCommandStatus", ex);
            throw new IllegalStateException(ex);
        }
    }
}
