/*
 * Servlet endpoint where agents POST status updates. doPost has AgentServerStatusUpdateHandler
 * turn the request into JSON, adds an IS_STANDALONE flag, passes the JSON to processRequest and
 * writes the returned string back as plain text.
 */
package com.me.bmp.agent.servlets;

import com.me.bmp.agent.handlers.AgentServerStatusUpdateHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentServerStatusUpdateServlet extends HttpServlet {
    /**
     * This logger records request preparation and failures; the second logger records each
     * response body.
     */
    public Logger logger = Logger.getLogger("BSPAgentStatusUpdateLogger");	
    public Logger mdmdevicedatalogger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        try {
            final AgentServerStatusUpdateHandler handler = new AgentServerStatusUpdateHandler();
            String responseData = null;
            JSONObject jsonObject = handler.prepareRequest(request, logger);
            // IS_STANDALONE is false only when the context folder name contains the checked marker
            // text, and true otherwise.
            if (BSPMetaDataUtil.getInstance().getBSPContextFolder().contains("DesktopCentral")) {
            	jsonObject.put("IS_STANDALONE", false);
            }else{
            	jsonObject.put("IS_STANDALONE", true);
            }
            
            responseData = handler.processRequest(jsonObject);
            mdmdevicedatalogger.log(Level.INFO, "WPServerServlet (POST) Response Data: {0}", responseData);
            response.setContentType("text/plain");
            // The buffer size must be set before the writer writes any content. A null
            // responseData throws here and ends in the error path.
            response.setBufferSize(responseData.length());
            response.getWriter().write(responseData);
        } catch (final Exception ex) {
        	// Failures are logged, and an error status is sent to the agent when still possible.
        	logger.log(Level.WARNING, "WPServerServlet => (POST) Exception occured : {0}", ex);
        	if (!response.isCommitted()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        }
    }
}
