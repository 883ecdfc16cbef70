/*
 * Counts inventory client scan statuses in one aggregate query and returns the totals as JSON.
 * Each of four conditional count columns counts the rows whose SCAN_STATUS meets its criterion. An
 * optional start_time limits the rows by PROCESS_START_TIME. Any query failure is reported as an
 * HTTP 417 error.
 */
package com.me.bmp.server.inv.scan;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ScanHandler {
	
	
	public JSONObject getLastScanSummary(JSONObject json) {
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("BSPInvClientScanStatus"));
		
		// A missing start_time gives -1, which leaves the query without a time criterion.
		Long fromTime = json.optLong("start_time", -1L);
				
		Column statusColumn = new Column("BSPInvClientScanStatus", "SCAN_STATUS");
        
		// Each CaseExpression yields 1 for rows meeting its criterion, and count() over it gives
		// that bucket's total under the matching alias.
		CaseExpression success = new CaseExpression("success");
        success.addWhen(new Criteria(statusColumn, 512, 4), 1);
        Column successCount = success.count();
        successCount.setColumnAlias("success");
        
        CaseExpression failed = new CaseExpression("failed");
        failed.addWhen(new Criteria(statusColumn, 0, 0), 1);
        Column failedCount = failed.count();
        failedCount.setColumnAlias("failed");
        
        CaseExpression scanInitiated = new CaseExpression("yet_to_scan");
        scanInitiated.addWhen(new Criteria(statusColumn, 1, 0), 1);
        Column yetToScanCount = scanInitiated.count();
        yetToScanCount.setColumnAlias("yet_to_scan");
        
        CaseExpression inProgress = new CaseExpression("in_progress");
        inProgress.addWhen(new Criteria(statusColumn, 6, 0), 1);
        Column inProgressCount = inProgress.count();
        inProgressCount.setColumnAlias("in_progress");
        
        // All four columns are aggregates, so the query returns a single row holding every total.
        sq.addSelectColumn(inProgressCount);
        sq.addSelectColumn(successCount);
        sq.addSelectColumn(failedCount);
        sq.addSelectColumn(yetToScanCount);
		
        if(fromTime!=null && fromTime!=-1L){
        	
			Criteria cr = new Criteria(new Column("BSPInvClientScanStatus", "PROCESS_START_TIME"), fromTime, 5);
			sq.setCriteria(cr);
        }
		DataSet ds = null;
		Connection conn = null;
		RelationalAPI rapi = RelationalAPI.getInstance();

		JSONObject scanDetailJSON = new JSONObject ();

		try {

			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);

			// The "yet_to_scan" column is published under the key "scan_initiated"; the other
			// three keep their alias names. If no row comes back, the JSON stays empty.
			if(ds.next()) {
				
				scanDetailJSON.put("scan_initiated",ds.getValue("yet_to_scan"));
				scanDetailJSON.put("in_progress",ds.getValue("in_progress"));
				scanDetailJSON.put("success",ds.getValue("success"));
				scanDetailJSON.put("failed",ds.getValue("failed"));

			} 
			ds.close();
		}

		catch (Exception ex) 
		{
			// Every failure, including getting the connection, becomes an HttpException with
			// status 417 and the cause's localized message.
			throw  new HttpException(417, ex.getLocalizedMessage());
		}
		finally{

			// Close failures are only logged, so they never replace the result or an exception
			// already thrown.
			if (conn != null) 
			{
				try 
				{
					conn.close();

				} catch (SQLException ex) {
					Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
				}
			}
			if (ds != null) 
			{
				try 
				{
					ds.close();

				} catch (SQLException ex) {
					Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
				}
			}
		}
		return scanDetailJSON;
		
		
	}

}
