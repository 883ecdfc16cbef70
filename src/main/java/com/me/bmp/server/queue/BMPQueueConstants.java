/*
 * Holds the shared keys for the server's data queues. The string constants name each queue, and
 * the int constants are status-update or request type codes. Because the interface extends
 * DCQueueConstants, code that implements or references it sees these alongside the inherited
 * framework constants.
 */
package com.me.bmp.server.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueConstants;

/**
 * A constant declared here with the same name as one in DCQueueConstants hides the inherited one
 * for code that references it through this interface.
 */
public interface BMPQueueConstants extends DCQueueConstants
{
    
    /**
     * Queue names are plain string keys, so two constants with the same value would address the
     * same queue; every string in this list is distinct.
     */
    public static final String QUEUE_AGENT_DATA = "agent-status-data";
    public static final String QUEUE_CONFIG_DATA = "config-status-data";
    public static final String QUEUE_INVENTORY_DATA = "inv-data";
    public static final String QUEUE_USB_DATA = "usb-data";
    public static final String QUEUE_POWER_DATA = "power-data";
    public static final String QUEUE_PATCH_DATA = "patch-data";
    public static final String QUEUE_DS_STATUS_DATA = "ds-status-data";
    public static final String QUEUE_AGENT_REFRESH_DATA = "agent-refresh-data";
    public static final String QUEUE_USER_LOGON_DATA = "user-logon-data";
    public static final String QUEUE_INVENTORY_SWM_DATA = "inv-swm-data";
    public static final String QUEUE_INVENTORY_WARRANTY_DATA = "inv-warranty-data";
    public static final String QUEUE_PATCH_CONFIG_DATA = "patch-config-data";
    public static final String QUEUE_MANUAL_SCAN_DATA = "manual-patch-scan-data";
    public static final String QUEUE_DOWNLOAD_REQUEST = "patch-download-request";
    public static final String QUEUE_APPLY_CONFIG = "cfg-apply-config";
    public static final String QUEUE_APPLY_UPDATES_CONFIG = "cfg-apply-updates-config";
    public static final String QUEUE_APPLY_CONFIG_PROCESS = "cfg-apply-config-process";
    public static final String QUEUE_APPLY_UPDATES_CONFIG_PROCESS = "cfg-apply-updates-config-process";
    public static final String QUEUE_AGENT_RESPONSE = "agent-response";
    public static final String QUEUE_MDM_DATA = "mdm-data";
    public static final String QUEUE_SDPOD_INVENTORY_DATA = "sdpod-inv-data";
    public static final String QUEUE_SDP_REQUEST_DATA = "sdp-request-data";
    public static final String QUEUE_INVENTORY_FILE_TYPE_SCAN_DATA = "inv-file-type-scan-data";

    /**
     * Type codes are matched by value, not by name, so a new code must differ from every existing
     * one. The values are not in declaration order: 18 is declared before 14, and 37, 35, 38 and
     * 39 sit among the low codes. Check the whole list before picking a value.
     */
    public static final int CONFIG_STATUS_UPDATE = 1;
    public static final int AGENT_STATUS_UPDATE = 2;
    public static final int POWER_REPORT_STATUS_UPDATE = 3;
    public static final int USER_LOGON_STATUS_UPDATE = 4;
    public static final int SYSTEM_TOOLS_STATUS_UPDATE = 5;
    public static final int POWER_REFRESH_STATUS_UPDATE = 6;
    public static final int AGENT_INSTALL_STATUS_UPDATE = 7;
    public static final int AGENT_UNINSTALL_STATUS_UPDATE = 8;
    public static final int AGENT_IP_SYNCH_STATUS_UPDATE = 9;
    public static final int AGENT_RENAME_SYNCH_STATUS_UPDATE = 10;
    public static final int AGENT_OS_SYNCH_STATUS_UPDATE = 11;
    public static final int AGENT_ONDEMAND_SYNCH_STATUS_UPDATE = 12;
    public static final int AGENT_SCHEDULED_SYNCH_STATUS_UPDATE = 13;
    public static final int AGENT_UPGRADE_STATUS_UPDATE = 18;
    public static final int INSTALL_PATCH_STATUS_UPDATE = 14;
    public static final int PATCH_DOWNLOAD_REQUEST = 37;
    public static final int PATCH_SCAN = 35;
    public static final int PATCH_SCAN_DIFF = 38;
    public static final int AGENT_METRACKING_DATA_STATUS_UPDATE = 39;

    public static final int AUTO_INSTALL_PATCH_STATUS_UPDATE = 15;
    
    public static final int TESTGROUP_DEPLOY_STATUS_UPDATE = 16; 
    
    /**
     * The JSON and XML variants use 171 and 172, outside the 1–39 range that most other codes
     * occupy; SDPOD_INV_DESKTOP likewise uses 166.
     */
    public static final int SDP_INV_DESKTOP = 17;
    public static final int SDP_INV_DESKTOP_JSON = 171;
    public static final int SDP_INV_DESKTOP_XML = 172;
    
    public static final int ANNOUNCEMENT_STATUS_UPDATE = 20;
    public static final int UNINSTALL_PATCH_STATUS_UPDATE = 21;
    
    public static final int AGENT_MOVE_STATUS_UPDATE = 22;
    
    public static final int AGENT_IMAGE_STATUS_UPDATE = 23;
    public static final int AGENT_IMAGE_VALID_STATUS_UPDATE = 24;   

    public static final int SDPOD_INV_DESKTOP = 166;
}
