package com.adventnet.client.components.table.web;

/**
 * Stand-in for EmberTableController of the host's table-view framework (the host is not in this
 * repository): the controller of a table view of the web client; it works as TableRetrieverAction.
 */
public class EmberTableController extends TableRetrieverAction {
    public EmberTableController() {
    }
}
