/*
 * Lazily created shared registry of DataChangeListeners. invokeSummaryUpdate calls processData on
 * each listener in registration order. The list is static, so every instance sees the same
 * listeners.
 */
package com.me.bmp.server.inv.datachangelistener;

import java.util.ArrayList;
import java.util.List;

public class InventorySummaryHandler {

	private static InventorySummaryHandler summaryhandler = null;
	private static List<DataChangeListener> summaryListenerList = new ArrayList<>();

	public static InventorySummaryHandler getInstance() {
		if (summaryhandler == null) {
			summaryhandler = new InventorySummaryHandler();
		}	
		return summaryhandler;
	}

	public void addSummaryListener(DataChangeListener summaryListener) {
		summaryListenerList.add(summaryListener);
	}
	
	public void removeSummaryListener(DataChangeListener summaryListener) {
		summaryListenerList.remove(summaryListener);
	}

	/**
	 * Listeners run one after another on the caller's thread, and an exception from one skips the
	 * rest.
	 */
	public void invokeSummaryUpdate() {
		for (DataChangeListener listener : summaryListenerList) {
			listener.processData();
		}
	}
}
