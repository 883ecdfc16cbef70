/*
 * Receives agent messages as JSON over HTTP POST and hands each one to a new MessageHandler, which
 * picks a processor by its "MessageType". It then writes the message object back as the response
 * body, including any fields the handler or processor added such as "methodName". Every request
 * gets a CORS header that allows any origin before the normal servlet dispatch.
 */
package com.me.bmp.server.agent.message;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.agent.BMPServerServlet;
import com.me.bmp.server.config.BMPDeviceRequestServlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Servlet between Server and Agent
 */
public class BMPAgentMessageServlet extends BMPDeviceRequestServlet{
    
    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    Logger invLogger = Logger.getLogger("BMPInventoryLogger");
        
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Set before delegating so the header is present whichever doXxx method super.service
        // dispatches to.
        response.setHeader("Access-Control-Allow-Origin", "*");
        super.service(request, response);
    }
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONObject requestData = JSONUtil.getInstance().getJSONObject(request);
            MessageHandler messageHandler = new MessageHandler();
            messageHandler.handleMessage(requestData);
            response.setBufferSize(requestData.toString().length());
            response.getWriter().write(requestData.toString());
            response.setContentType("application/json");
        } catch (JSONException ex) {
            // A JSONException from parsing or processing is only logged here, so the client gets
            // no error status from this branch.
            Logger.getLogger(BMPServerServlet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(BMPServerServlet.class.getName()).log(Level.SEVERE, null, ex);
            // sendError throws IllegalStateException once the response is committed, so the 500 is
            // sent only while headers can still change.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }   
}
