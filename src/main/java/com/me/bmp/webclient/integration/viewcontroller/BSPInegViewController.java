package com.me.bmp.webclient.integration.viewcontroller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.authentication.APIAuthKeyHandler;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to set the custom criteria for the integration view.
 * Integration services other than the BSP client service are
 * brought into the list.
 * 
 */
public class BSPInegViewController extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        Criteria cr = null;
        try {
            // Comparator 1 keeps every service except the BSP client service. If the id lookup
            // fails, the error is logged, no criteria is set here and all services are listed.
            cr = new Criteria(new Column("IntegrationService", "SERVICE_ID"), APIAuthKeyHandler.getBSPClientServiceID(), 1);
        } catch (final Exception e) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception while getting criteria ", e);
        }
        if (cr != null) {
            selectQuery.setCriteria(cr);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
