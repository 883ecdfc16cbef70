package com.me.bmp.util.filter;

import com.adventnet.ds.query.Column;

import java.util.HashMap;

public class BrowserFilterMapper implements FilterMapper{
    
    HashMap mapper = new HashMap();

    /**
     * Distinct browser names from InstalledBrowsers under the Browser heading; there is no
     * criteria entry.
     */
    public HashMap getFilterTable() {
        
        mapper.put("Table", "InstalledBrowsers");
        mapper.put("SelectColumn", new Column("InstalledBrowsers", "APPLICATION_NAME"));
        mapper.put("title", "Browser");
        return mapper;
    }
    
}
