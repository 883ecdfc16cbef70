/*
 * Supplies redaction settings for SQL-backed table views by returning the masked-value map that
 * ExportPiiValueHandler builds from the view context.
 */
package com.me.bmp.webclient.viewcontroller;

import com.adventnet.client.components.table.web.EmberSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

public class BSPEmberSqlViewController extends EmberSqlViewController {
	
	 public Properties getCustomRedactConfiguration(ViewContext viewContext) throws Exception
	    {
		 return ExportPiiValueHandler.getMaskedValueMap(viewContext);
	    }

}
