/*
 * Base servlet with helpers for subclasses: prepareDeviceRequest copies the whole request body
 * into a BMPDeviceRequest, and the other two copy request parameters and headers into plain
 * HashMaps keyed by name.
 */
package com.me.bmp.server.config;

import com.me.bmp.server.handlers.BMPDeviceRequest;
import com.me.bmp.server.util.BSPUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class BMPDeviceRequestServlet extends HttpServlet {

    /**
     * Reads the body through BSPUtil's reader in 500-character chunks until end of stream. Read
     * errors are logged here and again by the outer catch, then rethrown.
     */
    protected BMPDeviceRequest prepareDeviceRequest(HttpServletRequest request, Logger logger) throws IOException, Exception {
        try {
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try {
                Reader reader = BSPUtil.getInstance().getProperEncodedReader(request, null);
                // The loop stops only on -1, so a read of zero characters simply loops again.
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "IOException occured while reading request : {0}", ex);
                throw ex;
            }
            BMPDeviceRequest devicerequest = new BMPDeviceRequest();
            devicerequest.deviceRequestData = strBuilder.toString();
            return devicerequest;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while reading request : {0}", ex);
            throw ex;
        }
    }

    protected HashMap getParameterValueMap(HttpServletRequest request) {
        HashMap parameterValueMap = new HashMap();
        Enumeration enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String attrName = (String) enume.nextElement();
            // getParameter keeps only the first value of a repeated parameter.
            parameterValueMap.put(attrName, request.getParameter(attrName));
        }
        return parameterValueMap;
    }

    protected HashMap getHeaderValueMap(HttpServletRequest request) {
        HashMap headerValueMap = new HashMap();
        Enumeration enume = request.getHeaderNames();
        while (enume.hasMoreElements()) {
            String headerName = (String) enume.nextElement();
            // getHeader keeps only the first value of a repeated header.
            headerValueMap.put(headerName, request.getHeader(headerName));
        }
        return headerValueMap;
    }
}
