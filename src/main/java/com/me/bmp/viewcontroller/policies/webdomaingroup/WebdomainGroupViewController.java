/*
 * Supplies SQL variable values for a web domain group view. It appends a condition that hides
 * groups whose name contains RouterGroup to the SCRITERIA value and substitutes 1=1 for an empty
 * result.
 */
package com.me.bmp.viewcontroller.policies.webdomaingroup;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

public class WebdomainGroupViewController extends BSPEmberSqlViewController {

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		String scrit = super.getVariableValue(viewCtx, variableName);

		if(variableName.equals("SCRITERIA")) {
			scrit += "and WebDomainGroup.GROUP_NAME NOT LIKE '%RouterGroup%'"; // NO I18N
		}

		if(scrit.isEmpty()) {
			scrit = "1=1";
		} 
		return scrit;
	}
}
