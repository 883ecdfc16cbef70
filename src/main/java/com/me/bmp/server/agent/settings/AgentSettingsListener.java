/*
 * Reacts to a settings change by queuing an agent-settings command for every resource in the
 * command repository's managed resource list.
 */
package com.me.bmp.server.agent.settings;

import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.listeners.SettingsListener;

import java.util.List;

public class AgentSettingsListener implements SettingsListener {

    @Override
    public void settingschanged() {
        List managedResourceList = BMPCommandRepository.getInstance().getManagedResourceList();
        for (int i = 0; i < managedResourceList.size(); i++) {
            // Each list element is cast to Long, so the list must hold only Long ids.
            BMPCommandRepository.getInstance().addAgentSettingsCommand((Long) managedResourceList.get(i));
        }
    }
}
