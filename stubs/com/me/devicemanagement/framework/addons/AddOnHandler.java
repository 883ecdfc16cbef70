package com.me.devicemanagement.framework.addons;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stand-in for AddOnHandler of the host's device-management framework: the host's add-on manager.
 * It keeps each add-on's status per customer (AddOnStatus, the add-ons in AddOns), has the
 * add-on's handler (the plug-in addon.&lt;add-on name&gt;, an AddOnsApplicationHandler) act on a
 * change, and writes the add-on meta agents read (client-data/&lt;customer&gt;/addon-meta.json).
 */
public class AddOnHandler {

    private static final Logger LOGGER = Logger.getLogger("AddOnLogger");
    private static final AddOnHandler INSTANCE = new AddOnHandler();

    public static AddOnHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the add-on add_on_name to status (1 enabled, 0 disabled, 2 enabled for the free add-on
     * computers) for customer_id, by default the server's customer: the handler's pre-handling,
     * then the stored status and the add-on meta, then the handler's post-handling. A failed
     * handling is logged and reverted by the handler; after a failed pre-handling the status stays.
     */
    public void enableOrDisbaleAddOns(final JSONObject addOnJSON) {
        final String name = addOnJSON.getString("add_on_name");
        final int status = addOnJSON.getInt("status");
        final Long customerId = addOnJSON.has("customer_id") ? addOnJSON.getLong("customer_id") : CustomerInfoUtil.getInstance().getCustomerId();
        final AddOnsApplicationHandler handler = (AddOnsApplicationHandler) host.Plugins.get("addon." + name);
        if (!handler.addOnPreHandling(status, addOnJSON)) {
            LOGGER.log(Level.SEVERE, "Add-on {0} not set to status {1}: {2}", new Object[]{name, status, addOnJSON.optString("error")});
            handler.addOnPreHandlingRevert(status, addOnJSON);
            return;
        }
        host.Sql.update("MERGE INTO AddOnStatus (ADD_ON_ID, CUSTOMER_ID, STATUS) KEY (ADD_ON_ID, CUSTOMER_ID)"
                + " SELECT ADD_ON_ID, ?, ? FROM AddOns WHERE ADD_ON_NAME = ?", customerId, status, name);
        this.generateAddonsMeta(customerId);
        if (!handler.addOnPostHandling(status, addOnJSON)) {
            LOGGER.log(Level.SEVERE, "Post-handling of add-on {0} at status {1} failed", new Object[]{name, status});
            handler.addOnPostHandlingRevert(status, addOnJSON);
        }
        LOGGER.log(Level.INFO, "Add-on {0} of customer {1} set to status {2}", new Object[]{name, customerId, status});
    }

    /** Writes client-data/&lt;customer&gt;/addon-meta.json: the status of each of the customer's add-ons, by name. */
    public void generateAddonsMeta(final Long customerId) {
        final JSONObject meta = new JSONObject();
        for (final Object[] row : host.Rows.query("SELECT a.ADD_ON_NAME, s.STATUS FROM AddOnStatus s JOIN AddOns a ON a.ADD_ON_ID = s.ADD_ON_ID"
                + " WHERE s.CUSTOMER_ID = ?", customerId)) {
            meta.put((String) row[0], row[1]);
        }
        final File file = new File(DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId, AddOnConstants.meta_FILE);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot write " + file, ex);
        }
    }
}
