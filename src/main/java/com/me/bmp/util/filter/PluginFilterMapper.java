/*
 * Describes the plugin filter: distinct PLUGIN_NAME values from PluginVersionGroups under the
 * Plugin heading, with no criteria or join. Each call refills its one instance map.
 */
package com.me.bmp.util.filter;

import com.adventnet.ds.query.Column;

import java.util.HashMap;

public class PluginFilterMapper implements FilterMapper{
    
    HashMap mapper = new HashMap();

    public HashMap getFilterTable() {
        
        mapper.put("Table", "PluginVersionGroups");
        Column pluginfilter =  new Column("PluginVersionGroups", "PLUGIN_NAME"); 
        mapper.put("SelectColumn", pluginfilter);
        mapper.put("title", "Plugin");
        return mapper;
    }
    
}
