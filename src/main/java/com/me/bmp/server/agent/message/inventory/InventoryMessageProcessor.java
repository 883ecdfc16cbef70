/*
 * Stores an agent's asset scan by passing the message's "MessageData" body to a new
 * BMPInvDataHandler.
 */
package com.me.bmp.server.agent.message.inventory;

import com.me.bmp.server.agent.message.MessageProcessor;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Inventory Message Processor
 */
public class InventoryMessageProcessor extends MessageProcessor {

    public void updateInventoryData(JSONObject message) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, Exception {
        JSONObject messageBody = message.getJSONObject("MessageData");
        // The handler receives only the body, so the resource ID from the envelope is copied into
        // it.
        messageBody.put("RESOURCE_ID", message.getLong("RESOURCE_ID"));
        BMPInvDataHandler bmpInvDataHandler = new BMPInvDataHandler();
        bmpInvDataHandler.updateInventoryData(messageBody);        
    }
}
