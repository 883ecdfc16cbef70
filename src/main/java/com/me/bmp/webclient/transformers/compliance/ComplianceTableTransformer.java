/*
 * Fills a compliance table cell with a device's security percentage for a compliance policy, read
 * through the compliance profile handler and data retriever. The policy comes from the
 * compliance_id request parameter or the default profile. In the compliance-computer-status view,
 * the cell itself holds the compliance id and the row holds the device. The cell shows the
 * formatted percentage and sends the whole retriever response as PAYLOAD.
 */
package com.me.bmp.webclient.transformers.compliance;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.server.compliance.ComplianceDataRetriever;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ComplianceTableTransformer extends RolecheckerTransformer{

public Logger logger = Logger.getLogger("BMPConfigurationLogger");  
	
    @Override  
    public void renderCell(TransformerContext tableContext){
    	
		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String columnalais = (String) tableContext.getPropertyName();
			Object propsValue = tableContext.getPropertyValue();
			HttpServletRequest request=tableContext.getRequest();
			ViewContext viewCtx = tableContext.getViewContext();
		    String viewName = viewCtx.getUniqueId();
			if (propsValue != null) {
				String value = "--";
				logger.log(Level.FINE, "propsValue value and columnalais value is {0},{1} ", new Object[]{(propsValue.toString()),columnalais});
				// Clearing drops every attribute the parent rendered, so only the VALUE and
				// PAYLOAD set below remain.
				columnProperties.clear();
				String complianceId=request.getParameter("compliance_id");
				Long comp_id=-1L;
				ComplianceProfileHandler compHandler = new ComplianceProfileHandler();
				//this is compliance_profile_id
				if(complianceId!=null){
					// A non-numeric parameter throws here and is only logged by the outer catch,
					// which leaves the cell cleared.
					comp_id=compHandler.getComplianceIdForProfileID(Long.parseLong(complianceId));
				}else{
					comp_id=compHandler.getComplianceIdForProfileID(compHandler.getDefaultComplianceProfile());
				}
				// The id looked up above is overwritten for this view, so the cell value is used
				// as the compliance id instead.
				if(viewName.equalsIgnoreCase("compliance-computer-status")){
					comp_id = (Long) propsValue;
					propsValue = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
				}
				JSONObject json=new JSONObject();
				json.put("compliance_id",comp_id);//compliance_id
				// The handler receives the same json object, so anything it adds reaches the
				// retriever together with device_id.
				compHandler.getRuleIDSForComplianceID(json);
				json.put("device_id", propsValue);
				JSONObject response=new ComplianceDataRetriever().getSecurityPercentageForCompliancePolicy(json);
				double propVal=response.getDouble("security_percentage");
				// A result of -1 is shown as "scan to know". Otherwise the value gets two decimals
				// plus " %", so 87.456 becomes "87.46 %".
				if(propVal==-1){
					columnProperties.put("VALUE","scan to know");
					response.put("securityPerStr","scan to know");
				}else{
					columnProperties.put("VALUE",String.format("%.2f", response.getDouble("security_percentage"))+" %");
					response.put("securityPerStr", String.format("%.2f", response.getDouble("security_percentage"))+" %");
				}
				columnProperties.put("PAYLOAD",response);
			}
		}catch (Exception e) {
			 	logger.log(Level.SEVERE, "Exception while render cell....", e);
			}
    	
    }

}
