package com.me.bmp.server.agent.message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Base of the agent message processors. MessageHandler puts the name of the processor method that
 * handles the message type into the message as "methodName"; each processor has that method, public
 * and taking the message as its only argument.
 */
public abstract class MessageProcessor {

    public MessageProcessor() {
    }

    /**
     * Calls the method named by the message's "methodName" on this processor with the message. An
     * exception thrown by that method reaches the caller as it was thrown.
     */
    public void updateMessageData(JSONObject message) throws Exception {
        final String methodName = message.getString("methodName");
        final Method method = this.getClass().getMethod(methodName, JSONObject.class);
        try {
            method.invoke(this, message);
        } catch (InvocationTargetException ex) {
            final Throwable cause = ex.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw ex;
        }
    }
}
