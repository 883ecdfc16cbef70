package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;

/**
 * Stand-in for EmberTableController of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class EmberTableController {
    public EmberTableController() {
    }

    public void setCriteria(SelectQuery arg0, ViewContext arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
