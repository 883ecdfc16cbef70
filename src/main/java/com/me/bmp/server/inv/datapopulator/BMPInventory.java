package com.me.bmp.server.inv.datapopulator;

/**
 * One part of an inventory scan. BMPInvDataHandler loads the implementation named for a scan key
 * (Browser, Plugins, Domains, Security, Extensions, ChromeSettings, DefaultBrowser) and hands it the
 * value of that key in BMPInvdetails.strData. Rows are queued in BMPInvDataPopulator.newdo.
 */
public interface BMPInventory {

    /**
     * Returns false to mark the scan as failed; BMPInvDataHandler then stops at this key.
     */
    boolean populateInventoryData(BMPInvdetails inventoryObject) throws Exception;
}
