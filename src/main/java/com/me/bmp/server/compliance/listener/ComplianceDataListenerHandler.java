/*
 * Keeps one static, shared list of compliance data listeners and fans each update out to them.
 * Callers register or remove listeners through the instance from getInstance, then call
 * invokeComplianceDataUpdate, which passes the same JSON object to every registered listener in
 * the order they were added.
 */
package com.me.bmp.server.compliance.listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComplianceDataListenerHandler
{
	private static ComplianceDataListenerHandler complianceListenerHandler	= null;
	/**
	 * Static, so listeners added through any instance land in this one list.
	 */
	private static List<ComplianceDataChangeListener> complianceListenerList;

	static
	{
		complianceListenerList = new ArrayList<ComplianceDataChangeListener>();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ComplianceDataListenerHandler getInstance()
	{
		if (complianceListenerHandler == null) {
			complianceListenerHandler = new ComplianceDataListenerHandler();
		}
		return complianceListenerHandler;
	}

	public void addComplianceDataListener(ComplianceDataChangeListener summaryListener)
	{
		complianceListenerList.add(summaryListener);
	}

	public void removeComplianceDataListener(ComplianceDataChangeListener summaryListener)
	{
		complianceListenerList.remove(summaryListener);
	}

	/**
	 * A listener that throws stops the loop, and later listeners do not get this update.
	 */
	public void invokeComplianceDataUpdate(JSONObject ruleStatusPercentageInformation)
	{
		for (ComplianceDataChangeListener listener : complianceListenerList) {
			listener.processComplianceData(ruleStatusPercentageInformation);
		}
	}
}
