package com.adventnet.sym.server.mdm.command;

import com.adventnet.persistence.DataAccessException;
import com.me.mdm.server.command.CommandQueueItem;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DeviceCommandRepository of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DeviceCommandRepository {
    public DeviceCommandRepository() {
    }

    public void addCollectionCommand(long arg0, List arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long addCommand(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void assignCommandToDevices(Long arg0, List arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void clearCommandFromDevice(String arg0, Long arg1, String arg2, int arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteResourceCommand(Long arg0, Long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteResourceCommand(List<Long> arg0, List<Long> arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteResourcesCommands(List arg0, List arg1, int arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getCollectionId(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getCollectionIdsCommandList(List arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map<Long,String> getCommandInfoMap(List<Long> arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getNotApplicableRemarks(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<CommandQueueItem> getQueueItemListforCommandList(List<Long> arg0, int arg1) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateResourceCommandStatus(Long arg0, String arg1, int arg2, int arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateResourceCommandStatus(Long arg0, Long arg1, int arg2, int arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
