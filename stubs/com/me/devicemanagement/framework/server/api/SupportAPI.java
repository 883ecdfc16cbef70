package com.me.devicemanagement.framework.server.api;

import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for SupportAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface SupportAPI {
    String getServerOS() throws Exception;

    HashMap<String,String> getSupportParam() throws Exception;

    Properties getSupportUploadState() throws Exception;

    void logComputerEvents(String arg0, String arg1, String arg2) throws Exception;

    Properties uploadAgentLogs(org.apache.struts.action.ActionMapping arg0, org.apache.struts.action.ActionForm arg1, javax.servlet.http.HttpServletRequest arg2) throws Exception;
}
