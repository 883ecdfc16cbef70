/*
 * Appends fixed group filters to the group summary view's SQL criteria variables: SCRITERIA gets
 * category and type conditions, BSPCRITERIA an installation status condition.
 */
package com.me.bmp.webclient.viewcontroller.group;

import com.adventnet.client.view.web.ViewContext;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;

public class BSPGroupSummaryViewController extends BSPEmberSqlViewController

{

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) 
	
	{
		String scrit = super.getVariableValue(viewCtx, variableName);
		if (scrit == null || scrit.isEmpty()) 
		

		{
			// Any variable left null or empty becomes 1=1 so the appended and-clauses still form
			// valid SQL; an empty BSPCRITERIA yields 1=1 and
			// ManagedResourceBsp.INSTALLATION_STATUS != '23'.
			scrit = "1=1";
		}
		
		if (variableName.equals("SCRITERIA")) 
		

		{
			scrit = scrit + " and Customgroup.GROUP_CATEGORY not in (10,2) and Customgroup.GROUP_TYPE = '1'";
		}
		if (variableName.equals("BSPCRITERIA")) 

		{
			scrit = scrit + " and ManagedResourceBsp.INSTALLATION_STATUS != '23'";
		}
		return scrit;
	}

}
