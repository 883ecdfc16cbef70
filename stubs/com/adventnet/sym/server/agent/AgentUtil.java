package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for AgentUtil of the host's server framework: the settings of the agents' components,
 * handed to agents in the global meta data (MetaDataParams of customer 0, written to
 * client-data/global-meta-data.xml).
 */
public class AgentUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public AgentUtil() {
    }

    /**
     * Sets the agents' component setting (ComponentSettings_&lt;component&gt; = value) and writes the
     * global meta data again, so that agents take it up.
     */
    public void updateComponentSettings(String component, String value) {
        DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("ComponentSettings_" + component, value);
        try {
            DCMetaDataUtil.getInstance().generateMetaData();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot write the global meta data", ex);
        }
    }
}
