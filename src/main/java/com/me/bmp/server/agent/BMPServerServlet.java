/*
 * Receives agent command POSTs. It parses the request body as JSON, logs it, passes it to a new
 * BMPCommandRequestHandler and writes the handler's string result back as the JSON response. It
 * then parses that result again to log the response.
 */
package com.me.bmp.server.agent;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.agent.handlers.BMPCommandRequestHandler;
import com.me.bmp.server.config.BMPDeviceRequestServlet;
import com.me.bmp.server.logger.BMPOneLineLogger;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet which handles all the agent requests. 
 * BMPCommandRequestHandler - This handler is responsible for handling all the agent requests.
 */
public class BMPServerServlet extends BMPDeviceRequestServlet {

    
    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    Logger invLogger = Logger.getLogger("BMPInventoryLogger");

    
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The wildcard CORS header is set before the inherited dispatch, so it goes out on every
        // method's response.
        response.setHeader("Access-Control-Allow-Origin", "*");
        super.service(request, response);
    }
    
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String resultjson = null;
        try {
            JSONObject requestData = JSONUtil.getInstance().getJSONObject(request);
            BMPOneLineLogger.getInstance().addAgentCommandRequestLog(requestData);
            // A new handler is created for each request, so handlers keep no state between
            // requests.
            BMPCommandRequestHandler requesthandler = new BMPCommandRequestHandler();
            resultjson = requesthandler.processRequest(requestData);
            // If processRequest returns null, length() throws here, and the catch below sends a
            // 500 because resultjson is still null.
            response.setBufferSize(resultjson.length());
            response.setContentType("application/json");
            response.getWriter().write(resultjson);
            // If the result is not valid JSON, this parse throws after the body has already been
            // written. In that case resultjson is non-null and no error status is sent.
            BMPOneLineLogger.getInstance().addAgentCommandResponseLog(new JSONObject(resultjson));
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "json exception in the command received", ex);
            // An error status is sent only if no result was produced, since after the write the
            // response may already be committed.
            if (resultjson == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception in the command received", ex);
            if (resultjson == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

    }

}
