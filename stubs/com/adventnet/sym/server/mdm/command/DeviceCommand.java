package com.adventnet.sym.server.mdm.command;

/**
 * Stand-in for DeviceCommand of the host's server framework
 * (the host is not in this repository): the members the module calls.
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
