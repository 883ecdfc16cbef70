package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;

/**
 * Stand-in for EmberSqlViewController of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class EmberSqlViewController {
    public EmberSqlViewController() {
    }

    public String getVariableValue(ViewContext arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
