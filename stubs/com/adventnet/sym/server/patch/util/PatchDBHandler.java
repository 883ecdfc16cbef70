package com.adventnet.sym.server.patch.util;

import com.me.devicemanagement.framework.server.util.PatchDataBaseSettingAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stand-in for PatchDBHandler of the host's server framework: the patch service's static
 * variables, i.e. the patch database settings of the product (which updates it takes, e.g.
 * ENABLE_WIN_TP_UPDATES for third-party patches). The product gives them through its
 * PatchDataBaseSettingAPI, the class the host setting patch.settings.class names.
 */
public class PatchDBHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final PatchDBHandler INSTANCE = new PatchDBHandler();

    private JSONObject patchDataBaseSetting;

    public static PatchDBHandler getInstance() {
        return INSTANCE;
    }

    /** The product's patch database settings (a copy), read from the product on first use. */
    public synchronized JSONObject getPatchDataBaseSetting() {
        if (this.patchDataBaseSetting == null) {
            this.updateStaticVariables(null);
        }
        return new JSONObject(this.patchDataBaseSetting.toString());
    }

    /**
     * Sets the static variables: from the given settings (a JSONObject), or, for null, reads them
     * again from the product.
     */
    public synchronized void updateStaticVariables(final Object settings) {
        if (settings != null) {
            this.patchDataBaseSetting = new JSONObject(settings.toString());
        } else {
            this.patchDataBaseSetting = readProductSetting();
        }
        LOGGER.log(Level.INFO, "Patch database settings: {0}", this.patchDataBaseSetting);
    }

    private static JSONObject readProductSetting() {
        final String className = host.Main.getInstance() == null ? null : host.Main.getInstance().getSetting("patch.settings.class");
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No product class gives the patch database settings (setting patch.settings.class)");
        }
        try {
            final PatchDataBaseSettingAPI product = (PatchDataBaseSettingAPI) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            return product.getPatchDataBaseSetting();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new IllegalStateException("Cannot read the patch database settings from " + className + ": " + ex, ex);
        }
    }
}
