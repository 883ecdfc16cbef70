package com.me.bmp.server.inv.util;

import java.util.HashMap;

/**
 * Maps an extension entry to InstalledExtensionDetailsInResource: how the extension was installed
 * on the resource and whether it is enabled. res_to_extension is put in by
 * BMPInvDataPopulator.addOrUpdateExtensionDetailsInRes. ExtensionMessageProcessor also fills the
 * stored row from an agent message, with State already turned into a Boolean.
 */
public class ExtensionToResourceDetailsMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InstalledExtensionDetailsInResource");
        mapper.put("res_to_extension", "RES_TO_EXTN_ID");
        mapper.put("InstallType", "EXTN_INSTALL_TYPE");
        mapper.put("State", "EXTN_STATE");
        return mapper;
    }

}
