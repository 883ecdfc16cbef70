/*
 * Callback that InventorySummaryHandler calls through processData after inventory data changes.
 */
package com.me.bmp.server.inv.datachangelistener;

public interface DataChangeListener {
	public void processData();
}
