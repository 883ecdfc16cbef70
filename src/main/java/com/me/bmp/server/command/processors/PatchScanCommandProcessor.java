/*
 * Consumes patch scan responses from a queue. processData parses the queued item's text as a
 * JSONObject and passes it to PatchScanResponseHandler. Any exception, from parsing or from the
 * handler, is logged at SEVERE on BMPInventoryLogger with a patch scan message and not rethrown.
 */
package com.me.bmp.server.command.processors;

import com.me.bmp.agent.handlers.command.PatchScanResponseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchScanCommandProcessor extends DCQueueDataProcessor {

    public static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    Logger accesslogger = Logger.getLogger("BMPConfigurationLogger");
    String separator = "\t";
    
    /**
     * The three catch blocks log identically, so an IllegalStateException, a SecurityException and
     * any other exception all end the same way.
     */
    public void processData(DCQueueData qData) {
        try {
            // The item's toString() text is encoded as UTF-8 and then
            // decoded as UTF-8. Non-ASCII text therefore keeps its form whatever the platform
            // default charset is.
            new PatchScanResponseHandler().processResponse(new JSONObject(new String(qData.queueData.toString().getBytes("UTF-8"), "UTF-8")));
        }
        catch(IllegalStateException ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the patch scan command", ex);
        }
        catch(SecurityException ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the patch scan command", ex);
        }
        catch (Exception e) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "Exception occured while procesing the patch scan command", e);
        }
    }
}
