/*
 * Writes BMP events to the shared event log and reads recent ones back for display.
 * BMPEventLogEntry takes event fields from a JSON object and passes them to DCEventLogUtil.
 * getLogEntries queries EventLog, joined to EventCode and CustomerEventLog, for selected event IDs
 * or type. It turns each row into a JSON entry with a localized message, an optional user name and
 * a relative time text. A single instance is created lazily by getInstance.
 */
package com.me.bmp.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.ocpsoft.pretty.time.PrettyTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPEventLogHandler {
	private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    private static BMPEventLogHandler bmpEventLogHandler = null;
	public static BMPEventLogHandler getInstance(){
        // The instance is created on the first call and the same one is returned afterwards.
        if(bmpEventLogHandler == null){
            bmpEventLogHandler = new BMPEventLogHandler();
        }
        return bmpEventLogHandler;
    }
	 
	public void BMPEventLogEntry(JSONObject eventLogDetails) {
		// A missing resource_id defaults to -1, and then no resource map is built, so null is
		// passed to addEvent. Missing string keys become empty strings, and update_time defaults
		// to true.
		Long resourceID = eventLogDetails.optLong("resource_id",-1);
		String userName = eventLogDetails.optString("user_name");
		int eventID = eventLogDetails.optInt("event_id");
		String remarks = eventLogDetails.optString("remarks");
		String remarksArgs = eventLogDetails.optString("remarks_args");
		Long customerId = eventLogDetails.optLong("customer_id");
		boolean updateTime = eventLogDetails.optBoolean("update_time", true);
		HashMap eventLogHash = null;
		if(resourceID != -1){
			eventLogHash = new HashMap();
			eventLogHash.put("resourceID", resourceID);
		}
		DCEventLogUtil.getInstance().addEvent(eventID, userName, eventLogHash, remarks, remarksArgs ,updateTime,customerId);
	}
	
	public JSONArray getLogEntries() {
	    SelectQuery sq = new SelectQueryImpl(Table.getTable("EventLog"));
	    sq.addJoin(new Join("EventLog", "EventCode", new String[] { "EVENT_ID" },
	            new String[] { "EVENT_ID" }, 2));
	    sq.addJoin(new Join("EventLog", "CustomerEventLog", new String[] { "EVENT_LOG_ID" },
	            new String[] { "EVENT_LOG_ID" }, 1));
	    sq.addSelectColumn(new Column(null, "*"));
	    // The Range is applied after the timestamp sort below, so the window starts at the newest
	    // matching events.
	    Range logRange = new Range(0, 20);
	    sq.setRange(logRange);
	    // Selects events whose ID is one of the four listed codes or whose event type is 1.
	    Criteria criteria = new Criteria(new Column("EventCode","EVENT_ID"), new int[]{705,50203,711,50002}, 8)
	           .or(new Criteria(new Column("EventCode","EVENT_TYPE"), Integer.valueOf(1), 0));
	    sq.setCriteria(criteria);
	    // The false flag sorts by timestamp in reverse order, newest first.
	    SortColumn sc = new SortColumn(new Column("EventLog", "EVENT_TIMESTAMP"), false);
	    sq.addSortColumn(sc);
	    DataSet ds = null;
	    Connection conn = null;
	    RelationalAPI rapi = RelationalAPI.getInstance();
	    JSONArray auditLogsArray =  new JSONArray();
	    try {
			    conn = rapi.getConnection();
			    ds = rapi.executeQuery(sq, conn);  
			    while(ds.next()) {
			    	JSONObject auditLog = new JSONObject();
			    	String remarks = (String)ds.getValue("EVENT_REMARKS");
			    	String remarksArgs = (String)ds.getValue("EVENT_REMARKS_ARGS");
			    	Long timeStamp =  (Long)ds.getValue("EVENT_TIMESTAMP");
			    	// A null logon user name becomes an empty string, and the user_name key is
			    	// then left out of the entry.
			    	String user_name =  (String) (ds.getValue("LOGON_USER_NAME") == null ? "" : ds.getValue("LOGON_USER_NAME")) ;
			    	// Remark arguments are stored joined by "@@@" and are split back into
			    	// positional message arguments. For example, "a@@@b" gives ["a", "b"], and
			    	// null gives no arguments.
			    	String[] remarkArgsSplit = remarksArgs == null ? new String[0] : remarksArgs.split("@@@");
			    	remarks = I18N.getMsg(remarks, remarkArgsSplit);
			    	auditLog.put("message",remarks);
			    	
			    	// The locale is read from the current session for each row, so the relative
			    	// time text, such as minutes or days ago, is in the user's language.
			    	Locale locale = I18NUtil.getUserLocaleFromSession();
			    	PrettyTime ptime = new PrettyTime(locale);
			    	
			    	Date dateObj = new Date(timeStamp);
			    	
			    	if(user_name!=null && !user_name.isEmpty()){
			    		auditLog.put("user_name",user_name);
			    	}
			    	auditLog.put("time_stamp", ptime.format(dateObj));
			    	
					auditLogsArray.put(auditLog);
			    }
			}
		    catch (Exception ex) {
		       // The exception is logged without its details, and the entries built before the
		       // failure are still returned.
		       logger.log(Level.SEVERE, " --------- Exception Occurred in the method - getLogEntries --- BMPEventLogHandler Class ---------");
		    }
		    finally {
		    // The result and the connection are closed in separate try blocks, so a failure
		    // closing one does not stop the other from closing.
		    if (ds != null) {
		        try { ds.close(); } catch (SQLException e) { logger.log(Level.SEVERE, " --------- Exception while closing DS -- method -- getLogEntries -- BMPEventLogHandler ---------"); }
		      }
		      if (conn != null) {
		        try { conn.close(); } catch (SQLException e) { logger.log(Level.SEVERE, " --------- Exception while closing connection -- method -- getLogEntries -- BMPEventLogHandler ---------"); }
		      }
		    }
	    return auditLogsArray ;

	 }
	 
}
