/*
 * Table controller for extensions across all resources. Each request parameter that is present and
 * not "all" adds one condition, and the conditions are ANDed in a fixed order: type, permissions,
 * dangerous permission ids, malicious ids, web store ids, and browser type. The permissions filter
 * also adds joins, a count column and a grouping. Query criteria are replaced only when some
 * condition was built, and the parent's setCriteria runs last.
 */
package com.me.bmp.viewcontroller.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will return the relevant details of overall Extensions
 */
public class InventoryOverallExtentionRetrieverAction extends BSPEmberTableController {

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        HttpServletRequest request = viewCtx.getRequest();
        String state = request.getParameter("overall_extensions_type");
        String permissions = request.getParameter("permissions");
        String malicious_extensions = request.getParameter("malicious_extensions");
        String dangerous_permission_type = request.getParameter("dangerous_permission_type");
        String browser_type = request.getParameter("browser_type");
        String web_store_type = request.getParameter("web_store_type");
        // This stays null until some filter applies; each later filter either starts it or ANDs
        // onto it.
        Criteria cri = null;
        if (state!=null&&!state.equalsIgnoreCase("all")) {
            cri = new Criteria(new Column("ExtensionGroups","EXTENSION_TYPE"), state, QueryConstants.EQUAL);
        }
        // Any non-empty permissions list, even "all", adds the filter. The joins run from
        // ExtensionDetails through ResourceToExtensions to the permission and install detail
        // tables for each resource, and the list is split on commas for the operator-8 condition
        // on EXTN_PERMISSIONS.
        if (permissions!=null&&!permissions.isEmpty()) {
            String[] perArray = permissions.split(",");

            selectQuery.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ResourceToExtensions", "InstalledExtensionPermissionsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InstalledExtensionPermissionsInResource", "InstalledExtensionDetailsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));

            Criteria perCrit = new Criteria(new Column("InstalledExtensionPermissionsInResource", "EXTN_PERMISSIONS"), perArray, 8);
            // The case expression yields 1 when both operator-1 conditions on EXTN_INSTALL_TYPE
            // hold, one against admin and one against Whitelist. Its count is added as a selected
            // column.
            CaseExpression ce = new CaseExpression("not_admin");
            ce.addWhen(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "admin", 1).and(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "Whitelist", 1)), 1);
            Column count = ce.count();
            selectQuery.addSelectColumn(count);
            Column extensionGroupID = new Column("ExtensionGroups", "ID");
            Column extensionType = new Column("ExtensionGroups", "EXTENSION_TYPE");
            Column browserType = new Column("ExtensionGroups", "BROWSER_TYPE");
            Column extensionName = new Column("ExtensionDetails", "NAME");
            Column extensionVersion = new Column("ExtensionDetails", "VERSION");
            Column extensionDescription = new Column("ExtensionDetails", "DESCRIPTION");
            Column extensionId = new Column("ExtensionDetails", "EXTENSION_ID");
            List groupByColumns = new ArrayList();
            groupByColumns.add(extensionDescription);
            groupByColumns.add(extensionGroupID);
            groupByColumns.add(extensionType);
            groupByColumns.add(browserType);
            groupByColumns.add(extensionName);
            groupByColumns.add(extensionVersion);
            groupByColumns.add(extensionId);
            // Rows are grouped by the seven extension columns, and the group condition compares
            // that count with 1 using operator 4.
            GroupByClause gpc = new GroupByClause(groupByColumns, new Criteria(count, 1, 4));
            selectQuery.setGroupByClause(gpc);
            if (cri == null) {
                cri = perCrit;
            } else {
                cri = cri.and(perCrit);
            }
        }

        if (dangerous_permission_type!=null&&!dangerous_permission_type.isEmpty()&&!dangerous_permission_type.equalsIgnoreCase("all")) {
            // The three keywords are removed as substrings in this order, and what remains is read
            // as extension ids. For example, "native_messaging,123" becomes ",123" and splits to
            // "" and "123".
            dangerous_permission_type = dangerous_permission_type.replace("native_messaging", "");
            dangerous_permission_type = dangerous_permission_type.replace("dangerous_permission", "");
            dangerous_permission_type = dangerous_permission_type.replace("web_request", "");
            String[] extensionArray = dangerous_permission_type.split(",");
            Criteria extCriteria = null;
		// split of an empty string still gives one element, so the emptiness test decides the
		// branch. When only keywords were sent, the else branch compares EXTENSION_ID with -1
		// using operator 0.
		if (!dangerous_permission_type.isEmpty() && extensionArray.length > 0) {
            extCriteria = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), extensionArray, 8);
		}else{
            extCriteria = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), (long) -1, 0);		    
		}
            if (cri == null) {
                cri = extCriteria;
            } else {
                cri = cri.and(extCriteria);
            }
        }
        // Malicious extensions arrive as a comma list of ids, used as given with the operator-8
        // condition.
        if (malicious_extensions != null&&!malicious_extensions.equalsIgnoreCase("all")&&!malicious_extensions.isEmpty()) {
            String[] extensionArray = malicious_extensions.split(",");
            Criteria extCriteria = null;
            extCriteria = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), extensionArray, 8);
            if (cri == null) {
                cri = extCriteria;
            } else {
                cri = cri.and(extCriteria);
            }
        }
        if (web_store_type!=null &&!web_store_type.isEmpty() &&!web_store_type.equalsIgnoreCase("all")) {
		// Removing Non-webstore works like the keywords above: "Non-webstore" alone becomes empty
		// and takes the -1 branch, while "Non-webstore,7" leaves ",7" and splits to "" and "7".
		web_store_type = web_store_type.replace("Non-webstore", "");
        String[] extensionArray = web_store_type.split(",");
        Criteria extCriteria = null;
	if (!web_store_type.isEmpty()) {
            extCriteria = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), extensionArray, 8);
        }else{
            extCriteria = new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), (long) -1, 0); 
        }
            if (cri == null) {
                cri = extCriteria;
            } else {
                cri = cri.and(extCriteria);
            }
        }

        // Unlike the other filters, browser_type is matched as one whole value with EQUAL, not
        // split on commas.
        if (browser_type!=null &&!browser_type.isEmpty() &&!browser_type.equalsIgnoreCase("all")) {
            Criteria browsertypeCriteria = null;
            browsertypeCriteria = new Criteria(new Column("ExtensionGroups", "BROWSER_TYPE"), browser_type, QueryConstants.EQUAL);
            if (cri == null) {
                cri = browsertypeCriteria;
            } else {
                cri = cri.and(browsertypeCriteria);
            }
        }
        // When no filter applied, the query keeps the criteria it already had.
        if (cri != null) {
            selectQuery.setCriteria(cri);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
