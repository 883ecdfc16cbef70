package com.adventnet.sym.server.mdm.command;

/**
 * Stand-in for DeviceCommand of the host's command framework: one command for devices, as kept
 * in MdCommands (UUID, type, data file path or value, data type, dynamic-variable flag) and its
 * priority in a device's queue.
 */
public class DeviceCommand {
    public DeviceCommand() {
    }

    public Integer commandDataType;

    public String commandFilePath;

    public String commandStr;

    public String commandType;

    public String commandUUID;

    public Boolean dynamicVariable;

    public Object priority;
}
