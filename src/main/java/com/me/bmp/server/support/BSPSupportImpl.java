/*
 * Fills the SupportAPI contract without real support behaviour. Event logging does nothing, three
 * getters return null, and the support-parameter getter returns an empty map.
 */
package com.me.bmp.server.support;

import com.me.devicemanagement.framework.server.api.SupportAPI;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class BSPSupportImpl implements SupportAPI{
    
    @Override
    public void logComputerEvents(String serviceTagSMBIOS, String logFilePath, String channelName) throws Exception{
        
    }

    @Override
    public Properties uploadAgentLogs(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request) throws Exception{
        // Callers must handle a null result, since no upload state is produced.
        return null;
    }

    @Override
    public String getServerOS() throws Exception{
        return null;
    }

    @Override
    public HashMap<String, String> getSupportParam() throws Exception{
        HashMap<String, String> supportParams = new HashMap<String, String>();
        // A new empty map is built on each call, so a caller that adds entries does not affect
        // later calls.
        return supportParams;
    }

    @Override
    public Properties getSupportUploadState() throws Exception{
        return null;
    }
    
}
