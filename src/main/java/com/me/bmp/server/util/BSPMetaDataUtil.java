package com.me.bmp.server.util;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;

/**
 * Folders of the data the module writes for agents and the web console. The roots are the host's
 * (DCMetaDataUtil), so files the module places here sit beside those the host places:
 * <ul>
 * <li>client data parent: holds agent/, server-certificates/, bsp/images/ and client-data/;</li>
 * <li>client data dir: the global client-data folder, with one sub-folder per customer id, e.g.
 * client-data/1/bmp/profiles/42 for collection 42 of customer 1.</li>
 * </ul>
 * The relative forms are the same folders as agents address them, relative to the parent.
 */
public class BSPMetaDataUtil {

    private static BSPMetaDataUtil bspMetaDataUtil = null;

    public static BSPMetaDataUtil getInstance() {
        if (bspMetaDataUtil == null) {
            bspMetaDataUtil = new BSPMetaDataUtil();
        }
        return bspMetaDataUtil;
    }

    /**
     * Folder of the module's web application, the client data parent. Callers tell an install
     * inside the DesktopCentral web application by that name in this path.
     */
    public String getBSPContextFolder() {
        return getClientDataParentDir();
    }

    /**
     * The global client-data folder.
     */
    public String getClientDataDir() {
        return String.valueOf(DCMetaDataUtil.getInstance().getClientDataDir());
    }

    /**
     * The client-data folder of one customer: the customer id under the global client-data folder.
     */
    public String getClientDataDir(long customerId) {
        return getClientDataDir() + File.separator + customerId;
    }

    /**
     * The global client-data folder relative to the client data parent.
     */
    public String getClientDataDirRelative() {
        return String.valueOf(DCMetaDataUtil.getInstance().getClientDataDirRelative());
    }

    /**
     * The client-data folder of one customer relative to the client data parent.
     */
    public String getClientDataDirRelative(long customerId) {
        return String.valueOf(DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId));
    }

    public String getClientDataParentDir() {
        return String.valueOf(DCMetaDataUtil.getInstance().getClientDataParentDir());
    }

    /**
     * Folder of one Windows domain of a customer, under the customer's client-data folder, e.g.
     * client-data/1/domains/WORKGROUP. Agents' computer files go in its resources/ folder.
     */
    public String getDomainsPathWithParentDir(Long customerId, String domainName) {
        return getClientDataDir(customerId) + File.separator + "domains" + File.separator + domainName;
    }
}
