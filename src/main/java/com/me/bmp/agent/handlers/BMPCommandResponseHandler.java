/*
 * Routes agent command responses taken from a processing queue to a handler chosen by the command.
 * processData parses the queued text as JSON and passes it to processResponse, which reads
 * CommandUUID and picks one handler by substring.
 */
package com.me.bmp.agent.handlers;

import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.bmp.agent.handlers.command.InventoryCommandResponseHandler;
import com.me.bmp.agent.handlers.command.PatchScanResponseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPCommandResponseHandler extends DCQueueDataProcessor {

	public void processData(DCQueueData qData) {
		try {
			// A parse or dispatch failure is logged here rather than passed back to the queue
			// consumer.
			processResponse(new JSONObject(qData.queueData));
		} catch (Exception e) {
			java.util.logging.Logger.getLogger("BMPConfigurationLogger").log(java.util.logging.Level.SEVERE, "Exception occured while procesing the command response", e);
		}
	}
	
	public void processResponse(JSONObject jsonPacket) throws JSONException, IllegalStateException, SecurityException, Exception{
		String commandUUID=jsonPacket.getString("CommandUUID");
		// The checks run in this order and the first match wins; a UUID matching none of the three
		// is dropped without logging.
		if(commandUUID.contains("AssetScan"))
			new InventoryCommandResponseHandler().processResponse(jsonPacket);
		else if(commandUUID.contains("Collection"))
			new CollectionCommandResponseHandler().processResponse(jsonPacket);
		else if(commandUUID.contains("PatchScan"))
			new PatchScanResponseHandler().processResponse(jsonPacket);
	}
}
