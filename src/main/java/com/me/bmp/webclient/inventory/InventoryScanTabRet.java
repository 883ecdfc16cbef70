/*
 * Limits a table view to one resource when the request carries a resourceid parameter.
 * getScanCriteria parses the parameter as an int and builds a criterion on Resource.RESOURCE_ID.
 * That criterion, or null when the parameter is absent, is set on the query before the base
 * retriever runs. A value that cannot be parsed is rethrown as IllegalArgumentException. Any other
 * exception is logged, and the method returns without calling the base class.
 */
package com.me.bmp.webclient.inventory;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InventoryScanTabRet extends TableRetrieverAction {
	
    static String className = InventoryScanTabRet.class.getName();
    static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            InventoryScanTabRet.logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvScanSystemsTRAction");
            HttpServletRequest request = viewCtx.getRequest();
            // This returns null when resourceid is missing, and setCriteria then receives null.
            final Criteria scanCriteria = this.getScanCriteria(request);
            InventoryScanTabRet.logger.log(Level.FINE, "Inventory Management : Criteria for scan systems view : " + scanCriteria);
            selectQuery.setCriteria(scanCriteria);
            InventoryScanTabRet.logger.log(Level.FINE, "Inventory Management : SelectQuery for scan systems view : " + selectQuery);
            // This is reached only if the criteria step did not throw.
            super.setCriteria(selectQuery, viewCtx);
        }
        catch (NumberFormatException ex) {
            InventoryScanTabRet.logger.log(Level.SEVERE, "Invalid resourceid while trying to set criteria", ex);
            throw new IllegalArgumentException("Invalid resourceid", ex);
        }
        catch (Exception ex) {
            InventoryScanTabRet.logger.log(Level.SEVERE, "Unsupported Encoding detected! while trying to set criteria");
        }
    }
    
    private Criteria getScanCriteria(final HttpServletRequest request) {
        Criteria criteria = null;
        final String scanFilter = request.getParameter("resourceid");
        if (scanFilter != null) {
            final Column critCol = Column.getColumn("Resource", "RESOURCE_ID");
            // The value is parsed with no trimming, so "12" gives 12, but " 12" throws
            // NumberFormatException, which the caller turns into IllegalArgumentException.
            criteria = new Criteria(critCol, Integer.valueOf(Integer.parseInt(scanFilter)), 0);
        }
        return criteria;
    }
}
