/*
 * Describes the scan status filter: distinct REMARKS from BSPInvClientScanStatus under the
 * scanstatus title, with no criteria or join entry.
 */
package com.me.bmp.util.filter;

import com.adventnet.ds.query.Column;

import java.util.HashMap;

public class ScanStatusFilterMapper implements FilterMapper {

    HashMap mapper = new HashMap();

    public HashMap getFilterTable() {
        mapper.put("Table", "BSPInvClientScanStatus");
        mapper.put("title", "scanstatus");
        mapper.put("SelectColumn", new Column("BSPInvClientScanStatus", "REMARKS"));
        return mapper;
    }
}
