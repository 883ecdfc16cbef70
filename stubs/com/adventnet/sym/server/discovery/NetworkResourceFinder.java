package com.adventnet.sym.server.discovery;

import com.adventnet.sym.winaccess.ADAccessProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for NetworkResourceFinder of the host's server framework: finds the computers of a
 * workgroup on the network, a network that is not here. It answers from the workgroups of the
 * directory file conf/ad-directory.json ("workgroups": each a name and its computers' names).
 */
public class NetworkResourceFinder {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final NetworkResourceFinder INSTANCE = new NetworkResourceFinder();

    public static NetworkResourceFinder getInstance() {
        return INSTANCE;
    }

    /**
     * The computers of the workgroup (any case), each as Properties with NAME and
     * DOMAIN_NETBIOS_NAME; empty for a workgroup not on the network.
     */
    public List getComputers(String workgroupName) {
        LOGGER.log(Level.INFO, "Network computers of workgroup {0}", workgroupName);
        final List computers = new ArrayList();
        final JSONArray workgroups = ADAccessProvider.readDirectory().optJSONArray("workgroups");
        for (int i = 0; workgroups != null && i < workgroups.length(); i++) {
            final JSONObject workgroup = workgroups.getJSONObject(i);
            if (workgroup.getString("name").equalsIgnoreCase(workgroupName)) {
                final JSONArray names = workgroup.getJSONArray("computers");
                for (int j = 0; j < names.length(); j++) {
                    final java.util.Properties computer = new java.util.Properties();
                    computer.put("NAME", names.getString(j));
                    computer.put("DOMAIN_NETBIOS_NAME", workgroup.getString("name"));
                    computers.add(computer);
                }
            }
        }
        return computers;
    }
}
