/*
 * Exposes one scan scheduler to HTTP callers by delegating each operation to SchedulerHandler
 * under the fixed scheduler name "scanSceduler". Creation nests the caller's JSON under
 * scheduler_json alongside fixed task, workflow and class names. The other operations write the
 * name into the caller's own JSON before delegating. Any exception becomes an HttpException with
 * status 400 and the original message, and modifying returns the refreshed details, including the
 * last scan summary.
 */
package com.me.bmp.server.scheduler.task;

import com.me.bmp.server.inv.scan.ScanHandler;
import com.me.bmp.server.scheduler.SchedulerHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class SchedulerFacade {

	/**
	 * Field initializers run before the constructor body, so the null initializer below is
	 * replaced here.
	 */
	public SchedulerFacade(){
		schedulerHandler = new SchedulerHandler();
	}

	
	private SchedulerHandler schedulerHandler = null;

	public void scheduleScan(org.json.JSONObject json) throws HttpException {

		try{

			// A new object is built so the caller's settings stay nested under scheduler_json and
			// do not mix with the fixed keys.
			org.json.JSONObject jsonObject = new org.json.JSONObject();
			
			jsonObject.put("task_name", "scan");
			jsonObject.put("scheduler_name", "scanSceduler");
			jsonObject.put("work_flow_name", "scanDevices");
			jsonObject.put("class_name", "com.me.bmp.server.scheduler.task.inv.scan.InvScanScheduler");
			jsonObject.put("scheduler_json", json);

			schedulerHandler.addScheduler(jsonObject);
			
		} catch (Exception exp) {
			throw new HttpException(400, exp.getMessage());
		}

	}

	public void removeScheduleScan(org.json.JSONObject json) throws HttpException {

		try{

			json.put("scheduler_name", "scanSceduler");
			schedulerHandler.deleteScheduler(json);

		} catch (Exception ex) {
			throw new HttpException(400, ex.getMessage());
		}

	}

	public void enableScheduler(org.json.JSONObject json) throws HttpException {

		try{

			json.put("scheduler_name", "scanSceduler");
			schedulerHandler.enableScheduler(json);

		} catch (Exception ex) {
			throw new HttpException(400, ex.getMessage());
		}

	}

	public void disableScheduler(org.json.JSONObject json) throws HttpException {

		try{

			json.put("scheduler_name", "scanSceduler");
			schedulerHandler.disableScheduler(json);

		}
		catch (Exception ex) {
			throw new HttpException(400, ex.getMessage());
		}

	}

	public org.json.JSONObject modifyScheduleScan(org.json.JSONObject json) throws HttpException {

		try{

			json.put("scheduler_name", "scanSceduler");
			schedulerHandler.modifyScheduler(json);

			// The same JSON, now carrying the scheduler name, is reused to fetch the updated
			// details.
			return getSchedulerDetails(json);

		} catch (Exception ex) {
			throw new HttpException(400, ex.getMessage());
		}

	}

	public org.json.JSONObject getSchedulerDetails(org.json.JSONObject json) throws HttpException {

		try{

			org.json.JSONObject response = schedulerHandler.getSchedulerDetails(json);

			// The last-status lookup uses a request holding only the scheduler name, independent
			// of the caller's JSON.
			org.json.JSONObject req = new org.json.JSONObject();
			req.put("scheduler_name", "scanSceduler");
			
			org.json.JSONObject dummyRequest = schedulerHandler.getLastScheduleStatus(req);
			
			// ScanHandler turns the last status into a summary, stored under
			// last_schedule_details.
			response.put("last_schedule_details", new ScanHandler().getLastScanSummary(dummyRequest));

			return response;

		} catch (Exception ex) {
			throw new HttpException(400, ex.getMessage());
		}

	}
}
