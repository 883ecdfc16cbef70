/*
 * Replaces the EVENT_REMARKS cell's displayed value with a localized message. The stored remark is
 * used as an I18N key and the row's EVENT_REMARKS_ARGS as its arguments, while other columns keep
 * what the parent rendered.
 */
package com.me.bmp.webclient.transformers.audit;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Logger;

public class AuditLogTransformer extends RolecheckerTransformer {

	private Logger logger = Logger.getLogger("BMPConfigurationLogger");

	@Override
	public void renderCell(TransformerContext tableContext) throws Exception
    {
		super.renderCell(tableContext);
		HashMap columnProperties=tableContext.getRenderedAttributes();
		Object data=tableContext.getPropertyValue();
		String columnalais=tableContext.getPropertyName();		
			if(columnalais.equals("EventLog.EVENT_REMARKS")){
			  String args = (String) tableContext.getAssociatedPropertyValue("EventLog.EVENT_REMARKS_ARGS");
			  if(args != null){
				  // Arguments are stored joined by "@@@", so "disk@@@80" becomes two arguments,
				  // "disk" and "80".
				  args = I18N.getMsg((String)data, args.split("@@@"));
				  columnProperties.put("VALUE", args);
			  }else{
				  // With no stored arguments, an empty array is passed to the message lookup.
				  columnProperties.put("VALUE", I18N.getMsg((String)data,new Object[0]));
			  }
			  
			}
	}
}
