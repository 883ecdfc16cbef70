/*
 * Manages console users on top of DMUserHandler: static lookups resolve logins, users, roles and
 * custom groups through persistence queries, bulk helpers grant or revoke one named role across
 * every account, and the overridden add and update hooks write the role, customer mapping and API
 * key for a login. The handle*Listeners helpers turn request JSON and stored state into a
 * UserEvent and pass it to UserListenerHandler. Most lookups log failures and return null, false
 * or an empty collection. getUserID instead rethrows as SyMException, and
 * isAdminAvailableOtherThanCurrentUser lets DataAccessException reach updateUserInTables.
 */
package com.me.bmp.server.userhandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.license.BMPLicenseImpl;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPUserHandler extends DMUserHandler {
    public static Logger logger = Logger.getLogger("BSPUserManagementLogger");
    public static final String IT_ASSET_MANAGER_ROLE = "IT Asset Manager";
    public static final String AUDITOR_ROLE = "Auditor";


    /**
     * Looks up AaaLogin by USER_ID and returns the LOGIN_ID of the row getRow gives back, so if
     * several logins share a user only one is returned; returns null both when no login exists and
     * when the query fails.
     */
    public static Long getLoginIDForUserID(Long userID) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin","USER_ID"), userID, 0);
            DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin", criteria);
            if(dataObject.isEmpty()) {
                return null;
            }
            Row aaaLoginRow = dataObject.getRow("AaaLogin");
            Long loginID = (Long) aaaLoginRow.get("LOGIN_ID"); // No I18N
            return loginID;
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting LoginIDs for userID : ", e);
            return null;
        }
    }

    /**
     * Returns the login's columns merged with its contact-info columns, matched by name plus
     * either the given domain or the domain SoMADUtil maps it to; returns null when nothing
     * matches or the query fails, so callers must check for null.
     */
    public static Properties getUserInfo(String userName, String domainName) {
        logger.log(Level.WARNING, "userName {0} ",userName);

        
        // A null domain skips the SoMADUtil lookup, leaving both domain criteria to compare
        // against null.
        String domainNBName = domainName == null ? null : SoMADUtil.getInstance().getManagedDomain(domainName);
        
        Properties prop = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin")); // No I18N
            selectQuery.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2)); // No I18N
            selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, 2)); // No I18N
            selectQuery.addSelectColumn(new Column(null, "*")); // No I18N
            Criteria userCriteria = new Criteria(new Column("AaaLogin", "NAME"), userName, 0); // No I18N
            Criteria domainCriteria = new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, 0,false); // No I18N
            Criteria domainNBCriteria = new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainNBName, 0,false); // No I18N
            // The OR lets a login stored under either form of the domain name match; the user name
            // must match in both cases.
            domainCriteria = domainCriteria.or(domainNBCriteria);
            Criteria criteria = userCriteria.and(domainCriteria);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Only one AaaLogin row is copied; null values are skipped because Properties, being a
            // Hashtable, throws NullPointerException on a null value.
            if (dataObject.size("AaaLogin") > 0) { // No I18N
                prop = new Properties();
                Row aaaLoginRow = dataObject.getRow("AaaLogin"); // No I18N
                Iterator itr = aaaLoginRow.getColumns().iterator();
                while (itr.hasNext()) {
                    String colName = (String) itr.next();
                    Object val = aaaLoginRow.get(colName);
                    if (val != null) {
                        prop.put(colName, aaaLoginRow.get(colName));
                    }
                }
                // Contact-info columns are copied after login columns, so a column present in
                // both, such as the USER_ID join column, ends up holding the contact-info value,
                // which the join makes equal anyway.
                Row aaaContactInfoRow = dataObject.getRow("AaaUserContactInfo"); // No I18N
                itr = aaaContactInfoRow.getColumns().iterator();
                while (itr.hasNext()) {
                    String colName = (String) itr.next();
                    Object val = aaaContactInfoRow.get(colName);
                    if (val != null) {
                        prop.put(colName, aaaContactInfoRow.get(colName));
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING,"Exception while get  the getContactInfoProp :", exp); // No I18N
        }
        return prop;
    }

    /**
     * Same as the three-argument form with forUACPage false and no domain filter.
     */
    public static List getUserMappingCG(Long loginID) {
        return getUserMappingCG(loginID, Boolean.FALSE);
    }

    /**
     * Same as the three-argument form with no domain filter.
     */
    public static List getUserMappingCG(Long loginID, boolean forUACPage) {
        return getUserMappingCG(loginID, forUACPage, null);
    }

    /**
     * Returns one Hashtable per matching custom group with keys CUSTOM_GP_ID, CUSTOM_GP_NAME and
     * CUSTOM_GP_DOMAIN, filtered on GROUP_TYPE and GROUP_CATEGORY and optionally on the NetBIOS
     * domain. It returns null rather than an empty list when no group matches or the query fails.
     */
    public static List getUserMappingCG(Long loginID, boolean forUACPage, String domainName) {
        List customGpList = null;
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource")); // No I18N
            Join join = new Join("Resource", "CustomGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2); // No I18N
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0); // No I18N
            Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer [] {1, 5}, 8); // No I18N
            // A null or empty domain name means groups from every domain are returned.
            if(domainName !=null && !domainName.equals("")){
                Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0); // No I18N
                criteria = criteria.and(domainCri);
            }
            criteria = criteria.and(cri);
            sq.addJoin(join);
            // A user managing all computers sees every matching group, except on the UAC page,
            // where only groups explicitly mapped to this login through UserCustomGroupMapping are
            // listed.
            if (!isUserManagingAllComputers(loginID) || forUACPage) {
                Join userJoin = new Join("Resource", "UserCustomGroupMapping", new String[] {"RESOURCE_ID"}, new String[] {"GROUP_RESOURCE_ID"}, 2); // No I18N
                sq.addJoin(userJoin);
                Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, 0); // No I18N
                criteria = criteria.and(userCriteria);
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn(null, "*")); // No I18N
                //added this section for sorting
               SortColumn sortColumn = new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), true);
               SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true); // No I18N
               sq.addSortColumn(sortColumn,0);
               sq.addSortColumn(sortCol,1);
            DataObject cgResDo = SyMUtil.getPersistence().get(sq);
            if (!cgResDo.isEmpty() && cgResDo.containsTable("Resource")) { // No I18N
                customGpList = new ArrayList();
                Row row;
                Hashtable customGpHash;
                // The update clause of the for loop adds each row's Hashtable only after the three
                // puts in the body have filled it.
                for (Iterator iterator = cgResDo.getRows("Resource"); iterator.hasNext(); customGpList.add(customGpHash)) { // No I18N
                    row = (Row) iterator.next();
                    customGpHash = new Hashtable();
                    customGpHash.put("CUSTOM_GP_ID", row.get("RESOURCE_ID"));
                    customGpHash.put("CUSTOM_GP_NAME", row.get("NAME"));
                    customGpHash.put("CUSTOM_GP_DOMAIN", row.get("DOMAIN_NETBIOS_NAME"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return customGpList;
    }

    /**
     * True when the login has at least one UserCustomGroupMapping row whose group has GROUP_TYPE
     * 1; false when there is none or the query throws.
     */
    public static boolean isUserMappedWithCustomGroup(Long loginID) {
        boolean isMapped = false;

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            Join customGroupJoin = new Join("UserCustomGroupMapping", "CustomGroup", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2); // No I18N
            query.addJoin(customGroupJoin);
            Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, 0); // No I18N
            Criteria groupTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0); // No I18N
            query.setCriteria(userCriteria.and(groupTypeCriteria));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj.isEmpty()) {
                return isMapped;
            }
            // Boolean.TRUE is unboxed into the primitive flag.
            isMapped = Boolean.TRUE;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isUserMappedWithCustomGroup() method ",e); // No I18N
        }

        return isMapped;
    }

    /**
     * Collects the LOGIN_ID of each user holding the Administrator role, in the order
     * getUserListForRole returns them; an entry without that key contributes a null element.
     */
    public static ArrayList getDefaultAdministratorRoleLoginID() {
        ArrayList<Hashtable> usersList = getUserListForRole("Administrator"); // No I18N
        ArrayList returnList = new ArrayList();
        for (int i = 0; i < usersList.size(); i++) {
            Object loginId = usersList.get(i).get("LOGIN_ID");
            returnList.add(loginId);
        }
        return returnList;
    }

    /**
     * True when any login is mapped to the given group; false when none is or the query throws
     * DataAccessException, while runtime exceptions still propagate.
     */
    public static boolean cgIsManagedByUser(Long groupID) {
        try{
            DataObject dataObject = SyMUtil.getPersistence().get("UserCustomGroupMapping", new Criteria(Column.getColumn("UserCustomGroupMapping","GROUP_RESOURCE_ID"), groupID, 0)); // No I18N
            if (!dataObject.isEmpty()) {
                return true;
            }
            return false;
        }catch (DataAccessException e) {
            logger.log(Level.WARNING, "Error while checking if user is managing all computers", e); // No I18N
        }
        return false;



    }

    /**
     * Returns the USER_ID stored for the login, or null when no AaaLogin row exists; unlike the
     * other lookups, a failure is rethrown as SyMException with code 1002 wrapping the cause.
     */
    public static Long getUserID(Long loginID) throws SyMException {
        try {
            Criteria cri = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, 0); // No I18N
            DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin", cri); // No I18N
            return !dataObject.isEmpty() ? (Long) dataObject.getFirstValue("AaaLogin", "USER_ID"): null; // No I18N
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting useer Id  for loginID: " + loginID, e);
            throw new SyMException(1002, e);
        }
    }


    /**
     * Maps scope 0 to the all-computers text, 1 to the custom-group text and any other value to
     * the remote-office text, for example 7 gives remote office.
     */
    public static String getScopeInString(Long scopeID) {
        String scopeLevel = "";
        try {
            // The first lookup pre-sets the all-computers text, so a failure on the next line
            // still returns it; for a null scopeID the unboxing in the comparison throws
            // NullPointerException, which is caught, so the all-computers text is returned. The
            // result is empty only when this first lookup fails.
            scopeLevel = I18N.getMsg("dc.common.all_computers");
            scopeLevel = (scopeID == 0) ? I18N.getMsg("dc.common.all_computers") :
                    (scopeID == 1) ? I18N.getMsg("dc.admin.addUser.custom_group") :
                            I18N.getMsg("dc.admin.addUser.reomte_office");
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getScopeInString for scopeID: " + scopeID, ex);
        }
        return scopeLevel;
    }

    /**
     * Grants the "Patch_Edition_Role" role to existing accounts through mapRoleForUsers.
     */
    public static void mapPatchEditionRoleForExistingUsers() {
        mapRoleForUsers("Patch_Edition_Role");
    }

    /**
     * Grants the named role to every account from the AaaLogin and AaaAccount join that does not
     * already appear in getLoginIDsForAAARoleName, adding all new AaaAuthorizedRole rows in one
     * DataAccess.add call. An unknown role name or no accounts does nothing, and failures are only
     * logged at SEVERE.
     */
    public static void mapRoleForUsers(String roleName) {
        try {
            SelectQuery selectQuery = getDCUsersRoleQuery();
            DataObject aaaAccountDo = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO, "Following users are available :" + aaaAccountDo);
            WritableDataObject writableDO = new WritableDataObject();
            if (!aaaAccountDo.isEmpty()) {
                HashMap roleMap = getRoleMap();
                // Role names missing from AaaRole, including when getRoleMap failed and returned
                // an empty map, leave every account untouched.
                if (roleMap.get(roleName) != null) {
                    // The ID is parsed from its string form, so the map value only needs a numeric
                    // toString.
                    Long roleId = Long.parseLong(roleMap.get(roleName).toString());
                    ArrayList alreadyMappedUserList = getLoginIDsForAAARoleName(roleName);
                    Iterator itr = aaaAccountDo.getRows("AaaAccount");

                    while (itr.hasNext()) {
                        Row accRow = (Row) itr.next();
                        if (accRow != null) {

                            Long accountId = (Long) accRow.get("ACCOUNT_ID");
                            // Skipping accounts already in the list makes repeated runs add
                            // nothing for them.
                            if (!alreadyMappedUserList.contains(accountId)) {
                                Row accAuthRow = new Row("AaaAuthorizedRole");
                                accAuthRow.set("ACCOUNT_ID", accountId);
                                accAuthRow.set("ROLE_ID", roleId);
                                writableDO.addRow(accAuthRow);

                            }
                        }
                    }
                    // The batch is written only when at least one new mapping was built.
                    if (!writableDO.isEmpty()) {
                        logger.log(Level.INFO, "going to update " + roleName + " role for users :" + writableDO);
                        DataAccess.add(writableDO);
                    }
                }
            }
        }catch (Exception e) {
           logger.log(Level.SEVERE, "Exception in mapping the " + roleName + " role to users ", e);
        }
    }

    /**
     * Revokes "Patch_Edition_Role" from every account through deleteRoleForUsers.
     */
    public static void deletePatchEditionRoleForExistingUsers() {
        deleteRoleForUsers("Patch_Edition_Role");
    }

    /**
     * Deletes every AaaAuthorizedRole row carrying the named role's ID, removing the role from all
     * accounts at once; an unknown name does nothing, and failures are logged only at INFO.
     */
    public static void deleteRoleForUsers(String roleName) {
        try {
            HashMap roleMap = getRoleMap();
            if (roleMap.get(roleName) != null) {
                Long roleID = Long.parseLong(roleMap.get(roleName).toString());
                Criteria roleCriteria = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), roleID, 0); // No I18N
                SyMUtil.getPersistence().delete(roleCriteria);
                logger.log(Level.INFO, "Deleting Role " + roleName + " for users completed");
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in deleting the role" + roleName + " for users ", e);
        }

    }

    /**
     * Builds a query pairing each login with its accounts on LOGIN_ID and selecting LOGIN_ID and
     * ACCOUNT_ID; returns null if building the query throws.
     */
    private static SelectQuery getDCUsersRoleQuery() {
        SelectQuery selectQuery = null;
        try {
            selectQuery = new SelectQueryImpl(new Table("AaaLogin")); // No I18N
            Join aaaUserJoin = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            selectQuery.addJoin(aaaUserJoin);
            selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID")); // No I18N
            selectQuery.addSelectColumn(new Column("AaaAccount", "ACCOUNT_ID")); // No I18N
        }catch(Exception e)
        {
            logger.log(Level.WARNING,"Exception in handling getDCUsersRoleQuery", e); // No I18N
        }
        return selectQuery;
    }

    /**
     * Builds a map from AaaRole NAME to ROLE_ID. If two rows share a name, the row read last wins,
     * and an error yields an empty or partly filled map, so callers treat the role as unknown.
     */
    private static HashMap getRoleMap() {
        HashMap rowMap = new HashMap();
        try{
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaRole")); // No I18N
        selectQuery.addSelectColumn(new Column("AaaRole", "ROLE_ID")); // No I18N
        selectQuery.addSelectColumn(new Column("AaaRole", "NAME")); // No I18N
        DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
        if (!dObj.isEmpty()) {
            Iterator rowItr = dObj.getRows("AaaRole");
            while (rowItr.hasNext()) {
                Row objRow = (Row) rowItr.next();
                if (objRow != null) {
                    rowMap.put(objRow.get("NAME"), objRow.get("ROLE_ID")); // No I18N
                }
            }
        }
        }catch(Exception e)
        {
            logger.log(Level.WARNING,"Exception in handling getRoleMap", e); // No I18N
        }
        return rowMap;
    }

    /**
     * Adds one AaaAuthorizedRole row linking the account to the role found by name; null arguments
     * do nothing, and any failure, including a missing role, is logged at SEVERE with only the
     * exception text, not its stack trace.
     */
    private static void mapRoleToAccount(Long accountId, String roleName) {
        try {
            if ((accountId != null) && (roleName != null)) {
                Criteria cri = new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, 0); // No I18N
                Row roleIdRow = SyMUtil.getPersistence().get("AaaRole", cri).getRow("AaaRole"); //No I18N
                Long roleId = (Long) roleIdRow.get("ROLE_ID");
                DataObject dataObject = new WritableDataObject();
                if (roleId != null) {
                    Row accAuthRow = new Row("AaaAuthorizedRole"); //No I18N
                    accAuthRow.set("ACCOUNT_ID", accountId); //No I18N
                    accAuthRow.set("ROLE_ID", roleId); //No I18N
                    dataObject.addRow(accAuthRow);
                }
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ex) {
           logger.log(Level.SEVERE, "Exception while Mapping role: " + roleName + " to account: " + accountId + " :" + ex);
        }

    }

    /**
     * Non-professional editions get every enterprise role name, because a null criteria means no
     * filter. Professional editions get only the names whose AaaRoleEdition VERSION passes
     * comparator 4 against EPR_FEATURE_VERSION, or an empty list if that parameter is absent. A
     * non-numeric parameter makes parseInt throw NumberFormatException to the caller.
     */
    public static List<String> getEditionAndEnterpriseRoles() throws DataAccessException,Exception
    {
        List<String> editionandEnterpriseRoles = new ArrayList<String>();
        BMPLicenseImpl licenseHandler = new BMPLicenseImpl();
        licenseHandler.getProductType();
        licenseHandler.getLicenseType();
        String addFeatureRolesVer = UserMgmtUtil.getUserMgmtParameter("EPR_FEATURE_VERSION");
        boolean isProfEdition = licenseHandler.isProfessionalEdition();
        if(!isProfEdition)
        {
            List<String> featureRoleNames = getEnterpriseRoleNames(null);
            editionandEnterpriseRoles.addAll(featureRoleNames);

        }
        else{
            if(addFeatureRolesVer != null)
            {
                Criteria cri = new Criteria(Column.getColumn("AaaRoleEdition","VERSION"),Integer.parseInt(addFeatureRolesVer),4); // No I18N
                List<String> featureRoleNames = getEnterpriseRoleNames(cri);
                editionandEnterpriseRoles.addAll(featureRoleNames);

            }
        }
        return editionandEnterpriseRoles;
    }

    /**
     * role_ID is required and must be a String: get throws when the key is missing and the cast
     * fails on other types. Only the role, the customer mapping and the API key are written here.
     */
    @Override
    protected void addUserInTables(Long loginID, JSONObject addUserJObj) throws Exception {
        String roleID = (String) addUserJObj.get("role_ID");
		String[] cgList = (String[]) addUserJObj.opt("cgList");
		String[] roList = (String[]) addUserJObj.opt("roList");
        String sCustomerIDs = addUserJObj.optString("sCustomerIDs");
        // The user ID is resolved once up front and reused for the customer mapping.
        Long userID = getDCUserID(loginID);
        Integer scope = addUserJObj.optInt("scope", 0);
            setRoleForUser(loginID, Long.parseLong(roleID));
            // optString yields an empty string when the key is absent, which skips customer
            // mapping for the new login.
            if(sCustomerIDs!=null && !sCustomerIDs.equals("")){
                CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
            }
        addOrUpdateAPIKeyForLoginId(loginID);
    }

    @Override
    protected void updateUserInTables(JSONObject modifyUserJObj) throws Exception {
        // getLong requires loginID; a missing key makes the JSON library throw before anything is
        // written.
        Long loginID = modifyUserJObj.getLong("loginID");
        String roleID = modifyUserJObj.optString("role_ID",null);
        // The previous role is read before any update so the display-order cleanup below can
        // compare it with the requested role.
        Long oldRoleID = getRoleIdForUser(getDCUserID(loginID));
        String sCustomerIDs = modifyUserJObj.optString("sCustomerIDs");
        Integer scope = modifyUserJObj.optInt("scope", 0);
            // The role is rewritten only when roleChanged is "true", ignoring case.
            if (modifyUserJObj.optString("roleChanged").equalsIgnoreCase("true")) {
                // When no other login holds Administrator, switching to a different role ID is
                // rejected with BSP_COM0011 before anything is written; resubmitting the same ID
                // passes. For example, if login 5 is the only administrator with role 1, a request
                // for role 2 throws.
                if ((!isAdminAvailableOtherThanCurrentUser(loginID))) {
                    // Concatenating with "" turns a missing role_ID into the text "null", which
                    // makes parseLong throw NumberFormatException.
                    if (Long.parseLong("" + roleID) != oldRoleID.longValue() ) {
                        throw new APIHTTPException("BSP_COM0011",new Object[0]);
                    }
                }
                setRoleForUser(loginID, Long.parseLong(roleID));
            }
        // A non-empty customer list replaces the mapping: every existing customer link is removed
        // first, then the new IDs are added.
        if(!sCustomerIDs.equals("")){
            Long userID = getDCUserID(loginID);
            CustomerInfoUtil.getInstance().removeUserFromCustomerMapping(userID);
            CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
        }
        addOrUpdateAPIKeyForLoginId(loginID);
        // This check is independent of roleChanged: whenever role_ID is present and differs from
        // the stored role, the login's HomePageSummaryDisplayOrder rows are deleted.
        if (roleID != null) {
            if (oldRoleID.longValue() != Long.parseLong(roleID)) {
                Criteria deleteDisplayOrderCri = new Criteria(new Column("HomePageSummaryDisplayOrder", "LOGIN_ID"), loginID, 0); // No i18n
                SyMUtil.getPersistence().delete(deleteDisplayOrderCri);
            }
        }
    }

    /**
     * Builds the event for a newly added login; role_ID must be present as a String, scope
     * defaults to 0, and the role-changed flag is always false for an added user.
     */
    protected static void handleUserAddedListeners(Long loginID, JSONObject addUserJObj) throws Exception {
        String userName = (String) addUserJObj.get("userName"); //No I18N
        String roleID = (String) addUserJObj.get("role_ID"); //No I18N
        Integer computerScope = addUserJObj.optInt("scope", 0); //No I18N
        UserEvent userEvent = new UserEvent();
        userEvent.loginID = loginID;
        userEvent.userName = userName;
        userEvent.isAdminUser = isDefaultAdministratorRole(roleID);
        userEvent.isUserRoleChanged = Boolean.FALSE;
        userEvent.scope = computerScope;
        UserListenerHandler.getInstance().invokeUsedAddedListeners(userEvent);
    }

    /**
     * Builds the modify event from stored state read at call time. oldRoleID and
     * isPreviouslyManagingAllComputers describe the previous state only if this runs before
     * updateUserInTables writes the new role and scope.
     */
    protected static void handleUserModifiedListeners(JSONObject modifyUserJObj) throws Exception {
        //Get the params
        Long loginID = (Long) modifyUserJObj.get("loginID"); //No I18N
        Long oldUserID = getDCUserID(loginID);
        Long oldRoleID = getRoleIdForUser(oldUserID);
        //Computers Mapped
        String[] oldMappedArray = (String[]) modifyUserJObj.opt("oldMappedList");
        ArrayList<String> oldMappedList = new ArrayList<String>();
        // A missing or empty old mapping array leaves an empty list, so the scope comparison below
        // still works.
        if(oldMappedArray != null && oldMappedArray.length > 0) {
            oldMappedList = new ArrayList<String>(Arrays.asList(oldMappedArray));
        }
        
        ArrayList<String> newList = new ArrayList<String>();
        String[] cgList = (String[]) modifyUserJObj.opt("cgList");
        String[] roList = (String[]) modifyUserJObj.opt("roList");

        // cgList wins when non-empty; roList is used only when cgList is absent or empty, so a
        // request carrying both compares only the custom groups.
        if(cgList != null && cgList.length > 0) {
            newList = new ArrayList<String>(Arrays.asList(cgList));
        } else if(roList != null && roList.length > 0) {
            newList = new ArrayList<String>(Arrays.asList(roList));
        }
        String userName = (String) modifyUserJObj.get("userName");//No I18N
        //Modify handler code
        String roleID = modifyUserJObj.optString("role_ID", null); //No I18N
        Integer computerScope = modifyUserJObj.optInt("scope", 0); //No I18N
        UserEvent userEvent = new UserEvent();
        getDCUserID(loginID);
        userEvent.loginID = loginID;
        userEvent.isPreviouslyManagingAllComputers = isUserManagingAllComputers(loginID);
        userEvent.userID = oldUserID;
        // oldRoleID is unboxed against the parsed long, so values are compared, not references;
        // old role 3 with role_ID "3" gives false, and a missing role_ID gives false.
        userEvent.isUserRoleChanged = roleID == null ?  Boolean.FALSE : oldRoleID != Long.parseLong(roleID) ? Boolean.TRUE : Boolean.FALSE;
        userEvent.userName = userName;
        userEvent.scope = computerScope;
        // The admin flag uses the requested role when given, otherwise the stored one.
        userEvent.isAdminUser = isDefaultAdministratorRole(roleID == null ? String.valueOf(oldRoleID) : roleID);
        // Scope counts as unchanged only when each list contains all of the other's entries,
        // ignoring order and duplicates: old [a,b] and new [b,a] gives false, old [a] and new
        // [a,b] gives true.
        userEvent.isUserScopeChanged = oldMappedList.containsAll(newList) ? (newList.containsAll(oldMappedList) ? Boolean.FALSE : Boolean.TRUE) : Boolean.TRUE;
        UserListenerHandler.getInstance().invokeuserModifiedListeners(userEvent);

    }

    /**
     * Returns the customer IDs mapped to the login's user as strings, in the order
     * CustomerInfoUtil returns them; a failure before the conversion loop leaves the list empty.
     */
    public static ArrayList<String> getCustomerMappingDetailsInString(Long loginID)
    {
        ArrayList<String> customerIdsList = new ArrayList<String>();
        try{
            ArrayList<Long> customerIdsListForUser = new ArrayList<Long>();
            Long userId = getDCUserID(loginID);
            List<HashMap> customerList = CustomerInfoUtil.getInstance().getCustomerDetailsForUser(userId);
            for(int i=0;i<customerList.size();i++)
            {
                customerIdsListForUser.add((Long) customerList.get(i).get("CUSTOMER_ID")); //No I18N
            }
            for(Long customerId:customerIdsListForUser)
            {
                customerIdsList.add(customerId+"");
            }
        }catch(Exception e)
        {
            logger.log(Level.SEVERE,"Exception while getting the customers mapped with user:",e); //No I18N
        }
        return customerIdsList;
    }

    /**
     * Builds the delete event from values the caller supplies; the admin flag comes from the role
     * ID given, not from a database lookup.
     */
    protected static void handleUserDeletedListeners(Long loginID, Long userID, Long roleID) throws Exception {
        UserEvent userEvent = new UserEvent();
        userEvent.loginID = loginID;
        userEvent.userID = userID;
        userEvent.isAdminUser = isDefaultAdministratorRole(roleID);
        UserListenerHandler.getInstance().invokeuserDeletedListeners(userEvent);
    }

    /**
     * To find the active Users.
     * Returns true if any active user matches the given criteria.
     **/
    public static boolean isUserAvailable(Criteria criteria) {
        // Joins AaaLogin to AaaUserStatus on USER_ID so the status can be filtered.
        SelectQuery userDetailsSelect = new SelectQueryImpl(Table.getTable("AaaLogin"));
        Join userStatusJoin = new Join("AaaLogin", "AaaUserStatus",
                new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2);
        userDetailsSelect.addJoin(userStatusJoin);

        Criteria activeCriteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE",
                0, Boolean.FALSE);
        // Caller criteria are ANDed with the ACTIVE status; a null criteria asks whether any
        // active user exists.
        if (criteria != null) {
            criteria = criteria.and(activeCriteria);
        } else {
            criteria = activeCriteria;
        }
        userDetailsSelect.setCriteria(criteria);
        userDetailsSelect.addSelectColumn(Column.getColumn(null, "*"));
        try {
            // Any failure is logged and reported as false, the same as no match.
            DataObject userDetailsDo = com.me.devicemanagement.onpremise.server.util.SyMUtil.getPersistence().get(userDetailsSelect);
            return userDetailsDo != null && !userDetailsDo.isEmpty();
        } catch (Exception e) {
           logger.log(Level.SEVERE, "Exception in isUserAvailable : " + e);
        }
        return Boolean.FALSE;
    }

    /**
     * True when a UsersRoleMapping row joined to UMRole has role name Administrator and a LOGIN_ID
     * other than the given one. DataAccessException propagates, so updateUserInTables aborts
     * before writing anything.
     */
    private boolean isAdminAvailableOtherThanCurrentUser(Long loginID) throws DataAccessException{

        SelectQuery userDetailsSelect = new SelectQueryImpl(Table.getTable("UsersRoleMapping"));
        Join umRoleJoin = new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, 2);
        userDetailsSelect.addJoin(umRoleJoin);
        Criteria adminCriteria = new Criteria(Column.getColumn("UMRole","UM_ROLE_NAME"),"Administrator",0);
        Criteria notCurrentUserCriteria = new Criteria(Column.getColumn("UsersRoleMapping","LOGIN_ID"),loginID,1);
        userDetailsSelect.setCriteria(adminCriteria.and(notCurrentUserCriteria));
        userDetailsSelect.addSelectColumn(Column.getColumn("UsersRoleMapping","UM_ROLE_ID"));
        userDetailsSelect.addSelectColumn(Column.getColumn("UMRole","UM_ROLE_ID"));

        DataObject userDetailsDo = BSPUtil.getPersistence().get(userDetailsSelect);
        return userDetailsDo != null && !userDetailsDo.isEmpty();
    }
}
