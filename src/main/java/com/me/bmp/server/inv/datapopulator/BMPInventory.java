package com.me.bmp.server.inv.datapopulator;

public interface BMPInventory {
    boolean populateInventoryData(com.me.bmp.server.inv.datapopulator.BMPInvdetails arg0) throws Exception;
}
