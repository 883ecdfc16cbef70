package com.me.devicemanagement.framework.webclient.export;

import com.adventnet.client.view.web.ViewContext;
import java.util.Properties;

/**
 * Stand-in for ExportPiiValueHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ExportPiiValueHandler {
    public static Properties getMaskedValueMap(ViewContext arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
