/*
 * Consumes inventory command responses from a queue. processData turns the queued item's text into
 * a JSONObject and hands it to InventoryCommandResponseHandler. Any exception, from parsing or
 * from the handler, is logged at SEVERE on BMPInventoryLogger and not rethrown.
 */
package com.me.bmp.server.command.processors;

import com.me.bmp.agent.handlers.command.InventoryCommandResponseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPInventoryCommandProcessor extends DCQueueDataProcessor {

    public static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    Logger accesslogger = Logger.getLogger("BMPConfigurationLogger");
    String separator = "\t";
    
    /**
     * The last catch covers JSONException from malformed text and any handler error. The two
     * earlier catches log the same message, so all three cases end alike.
     */
    public void processData(DCQueueData qData) {
        try {
            // The item's toString() text is encoded and then decoded as UTF-8, so non-ASCII text
            // keeps its form whatever the platform default charset is.
            new InventoryCommandResponseHandler().processResponse(new JSONObject(new String(qData.queueData.toString().getBytes("UTF-8"), "UTF-8")));
        }
        catch(IllegalStateException ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the inventory command", ex);
        }
        catch(SecurityException ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the inventory command", ex);
        }
        catch (Exception e) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the inventory command", e);
        }
    }
}
