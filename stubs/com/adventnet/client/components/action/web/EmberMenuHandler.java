package com.adventnet.client.components.action.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import org.json.JSONObject;

/**
 * Stand-in for EmberMenuHandler of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public interface EmberMenuHandler {
    JSONObject getExtraOptions(String arg0, ViewContext arg1, TransformerContext arg2);

    JSONObject getRenderingAttrForMenu(ViewContext arg0, TransformerContext arg1);

    int handleMenuItem(String arg0, ViewContext arg1, TransformerContext arg2);

    void initMenuHandler(ViewContext arg0);
}
