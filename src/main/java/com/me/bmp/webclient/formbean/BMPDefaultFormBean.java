package com.me.bmp.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;
import java.util.Map;
import org.json.JSONObject;

public class BMPDefaultFormBean {
    public BMPDefaultFormBean() {
    }

    public JSONObject DOToJSONObject(DataObject arg0, int arg1) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void cloneConfigDO(Integer arg0, DataObject arg1, DataObject arg2) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void dynaFormToDO(JSONObject arg0, JSONObject[] arg1, DataObject arg2) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map getTableListDetails(Integer arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean getTransformedFormPropertyValue(JSONObject arg0, JSONObject arg1, PayloadProperty arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
