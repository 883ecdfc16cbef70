/*
 * Supplies redaction settings for table views by returning the masked-value map that
 * ExportPiiValueHandler builds from the view context.
 */
package com.me.bmp.webclient.viewcontroller;

import com.adventnet.client.components.table.web.EmberTableController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

public class BSPEmberTableController extends EmberTableController{
	 public Properties getCustomRedactConfiguration(ViewContext viewContext) throws Exception
	    {
		 return ExportPiiValueHandler.getMaskedValueMap(viewContext);
	    }

}
