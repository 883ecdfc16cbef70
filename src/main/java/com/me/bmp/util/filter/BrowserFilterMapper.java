package com.me.bmp.util.filter;

import java.util.HashMap;

public class BrowserFilterMapper implements FilterMapper{
    
    HashMap mapper = new HashMap();

    /**
     * Supplies only the table and title; there is no select column or criteria entry.
     */
    public HashMap getFilterTable() {
        
        mapper.put("Table", "InstalledBrowsers");
        mapper.put("title", "Browser");
        return mapper;
    }
    
}
