package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEAutoCompletePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an IE AutoComplete payload from IEAutoCompleteConfiguration. Each column holds 1, 0 or -1,
 * which the payload turns into its own text values.
 */
public class DO2IEAutoCompletePayload {

    /**
     * Each IEAutoCompleteConfiguration row replaces the payload built before it, so the last
     * row's payload is returned, and no rows yields null. A null column leaves its setting out.
     */
    public CommonPayload createPayload(DataObject dataObject)
    {
        IEAutoCompletePayload payload = null;
        try {
            Iterator iterator = dataObject.getRows("IEAutoCompleteConfiguration");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                Integer restrict_web_suggest = (Integer) row.get("RESTRICT_WEB_SUGGEST");
                Integer restrict_form_suggest = (Integer) row.get("RESTRICT_FORM_SUGGEST");
                Integer restrict_form_suggest_pw = (Integer) row.get("RESTRICT_FORM_SUGGEST_PW");
                payload = new IEAutoCompletePayload("1.0", "bmp.ieautocompletepayload", "IE AutoComplete Policy");
                if (restrict_web_suggest != null) {
                    payload.setRestrictWebSuggest(restrict_web_suggest);
                }
                if (restrict_form_suggest != null) {
                    payload.setRestrictFormSuggest(restrict_form_suggest);
                }
                if (restrict_form_suggest_pw != null) {
                    payload.setRestrictFormSuggestPW(restrict_form_suggest_pw);
                }
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        } catch (Exception e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in creating IE AutoComplete Policy", e);
        }
        return payload;
    }
}
