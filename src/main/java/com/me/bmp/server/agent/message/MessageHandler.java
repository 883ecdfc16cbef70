/*
 * Routes a parsed agent message to a processor chosen by its "MessageType". It also records in the
 * message the processor method meant to handle it before calling updateMessageData.
 */
package com.me.bmp.server.agent.message;

import com.me.bmp.server.agent.message.extension.ExtensionMessageProcessor;
import com.me.bmp.server.agent.message.inventory.InventoryMessageProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Message Handler Class Handles and calls respective message processor class
 *
 */
public class MessageHandler {

    /**
     * An unknown type yields a null processor and an IllegalArgumentException, which the servlet's
     * generic catch turns into a 500 response.
     */
    public void handleMessage(JSONObject message) throws Exception {
        MessageProcessor messageProcessor = getMessageProcessor(message);
        if (messageProcessor == null) {
            throw new IllegalArgumentException("Unknown MessageType : " + message.getString("MessageType"));
        }
        messageProcessor.updateMessageData(message);
    }

    /**
     * "DisableExtension" maps to ExtensionMessageProcessor and "AssetScan" to
     * InventoryMessageProcessor, and each stores a "methodName" matching a public method on that
     * class. Any other type returns null, and a missing "MessageType" makes getString throw
     * JSONException.
     */
    public MessageProcessor getMessageProcessor(JSONObject message) throws JSONException {
        MessageProcessor messageProcessor = null;
        String messageType = message.getString("MessageType");

        switch (messageType) {
            case "DisableExtension":
                message.put("methodName", "updateDisabledExtension");
                messageProcessor = new ExtensionMessageProcessor();
                break;
            case "AssetScan":
                message.put("methodName", "updateInventoryData");
                messageProcessor = new InventoryMessageProcessor();
                break;
        }
        return messageProcessor;
    }
}
