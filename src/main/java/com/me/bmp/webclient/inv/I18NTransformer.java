package com.me.bmp.webclient.inv;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows a cell that holds a message key as the message text. The arguments of the message come
 * from the column of the same name with "_ARGS" appended (e.g. ManagedComputer.REMARKS_ARGS for
 * ManagedComputer.REMARKS), separated by "@@@"; without them the message gets no arguments.
 */
public class I18NTransformer extends DefaultTransformer {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public I18NTransformer() {
    }

    /**
     * A cell without a value is left as the parent rendered it. Failures are logged and leave the
     * cell as far as it was rendered.
     */
    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            Object data = tableContext.getPropertyValue();
            if (data != null) {
                HashMap columnProperties = tableContext.getRenderedAttributes();
                Object args = tableContext.getAssociatedPropertyValue(tableContext.getPropertyName() + "_ARGS");
                if (args != null && !"".equals(args)) {
                    columnProperties.put("VALUE", I18N.getMsg(String.valueOf(data), String.valueOf(args).split("@@@")));
                } else {
                    columnProperties.put("VALUE", I18N.getMsg(String.valueOf(data), new Object[0]));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while rendering the message of the cell", ex);
        }
    }
}
