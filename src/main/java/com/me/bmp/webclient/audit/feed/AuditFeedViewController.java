/*
 * Filters the audit event log table by a date range and a set of sub-modules, taken from the
 * fromdate, todate and modules request parameters. Each value present adds a condition on
 * EventLog.EVENT_TIMESTAMP or EventCode.SUB_MODULE, and the conditions are ANDed together. The
 * query's criteria are replaced only when some condition was built. A date that fails to parse is
 * logged, and only that bound is dropped.
 */
package com.me.bmp.webclient.audit.feed;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AuditFeedViewController  extends BSPEmberTableController{
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		
		HttpServletRequest request = viewCtx.getRequest();
		// Both dates must match BMPDefaults.defaultTimeFormat, and the parsed times are compared
		// as epoch milliseconds with EVENT_TIMESTAMP.
		SimpleDateFormat sdf = new SimpleDateFormat(BMPDefaults.defaultTimeFormat);
		Date cdate=null;
		String startTime = request.getParameter("fromdate");
		String toTime = request.getParameter("todate");
		String module = request.getParameter("modules");
		if(module == null){
			module = "";
		}
		// A missing modules value becomes "", so split never sees null and the module filter below
		// is skipped.
		String[] moduleList = module.split(",");
		
		Criteria cr = null;
		
		if(startTime != null && !startTime.isEmpty()){
			try {
				cdate = sdf.parse(startTime);
				Long millisec =  cdate.getTime();
				Criteria cr1 = new Criteria(new Column("EventLog", "EVENT_TIMESTAMP"), millisec , QueryConstants.GREATER_EQUAL);
				if(cr == null) {
					cr = cr1;
				}
				else {cr = cr.and(cr1);}
			} catch (ParseException ex) {
				Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
			}
		}	
		
		if(toTime != null && !toTime.isEmpty()){
			try {
				cdate = sdf.parse(toTime);
				// Adds 24*60*60*1000 = 86,400,000 ms. If todate parses to midnight of day D, the
				// bound becomes midnight of D+1, so events on D are kept; LESS_EQUAL also includes
				// that exact instant.
				cdate.setTime(cdate.getTime() + 24*60*60*1000);
				Long millisec =  cdate.getTime();
				Criteria cr1 = new Criteria(new Column("EventLog", "EVENT_TIMESTAMP"), millisec , QueryConstants.LESS_EQUAL);
				if(cr == null) {
					cr = cr1;
				}
				else {cr = cr.and(cr1);}
			} catch (ParseException ex) {
				Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
			}
		}
		
		// module is never null here. For example, "a,b" yields {a, b} for the IN match, while a
		// trailing comma adds no extra element.
		if(module != null && !module.isEmpty()){
			try
			{
				Criteria cr1 = new Criteria(new Column("EventCode", "SUB_MODULE"), moduleList, QueryConstants.IN);
				if(cr == null) {
					cr = cr1;
				}
				else {cr = cr.and(cr1);}
				
			}
			catch(Exception ex)
			{
				Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
			}
		}
		// With no usable parameter, the query keeps the criteria it already had.
		if(cr != null )
		{
			selectQuery.setCriteria(cr);
		}
		super.setCriteria(selectQuery, viewCtx);	
	}
}
