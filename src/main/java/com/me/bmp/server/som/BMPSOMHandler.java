/*
 * Stages and manages the computers a user picks for management, from AD containers, workgroups and
 * typed name lists. saveInitialData turns the request's selection fields into one list of
 * Properties (name, FULL_NAME, and objectGUID and operatingSystem when known) through the
 * container, workgroup and name-list helpers, then hands it to SoMUtil.addSelectedComputers.
 * removeComputers deletes staged SelectedComputer rows for the same LOGIN_ID, and saveFinalData
 * passes that LOGIN_ID to SoMUtil.addSoMComputers and can start agent installation. getADList
 * serves AD searches and flags results already managed by checking one preloaded ManagedComputer
 * DataObject, while isAlreadyManagedComputer runs one database query per computer. The save
 * methods return null and report through a 'response' object put into the request JSON.
 */
package com.me.bmp.server.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMPSOMHandler {

    /**
     * Instance logger for the request methods; the static isAlreadyManagedComputer can't reach it
     * and looks up the same logger name itself.
     */
    private Logger somLogger = Logger.getLogger("BSPSoMLogger");
    private static Logger msiCreationLogger = Logger.getLogger("MSICreationLogger");

    /**
     * Builds one list of computer Properties from every selection field in somDetails and stages
     * it under LOGIN_ID via SoMUtil.addSelectedComputers. The outcome goes back through
     * somDetails.response: an empty object on success, an error message otherwise. Whenever the
     * method returns, it returns null. APIHTTPException is the only exception that escapes, and it
     * is thrown when an AD computer lookup fails.
     */
    public JSONObject saveInitialData(JSONObject somDetails) {
        JSONObject response = new JSONObject();
        somLogger.log(Level.INFO, "*********Start of saveInitialData********");
        try {

			/*
             * somDetails contains specified computers, domain, organization units, selected containers.
             * The computers of each of them are collected in one list (COMPUTERS_LIST),
             * which is then stored in the SelectedComputer table.
			 */

            Long userID = somDetails.getLong("LOGIN_ID");
            somLogger.log(Level.FINEST, "userID :" + userID);
            // Used here only for logging; the same value is put into props as customerID before
            // staging.
            long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            somLogger.log(Level.FINEST, "customerID :" + customerID);

            String domainName = somDetails.getString("DOMAIN_NAME");
            somLogger.log(Level.INFO, "domainName :" + domainName);
            // Looks up the domain whose Resource NAME matches DOMAIN_NAME; its ManagedDomain row
            // supplies the DC name that decides between AD and WG below.
            Criteria domainCriteria = new Criteria(new Column("Resource", "NAME"), domainName, 0, false);
            DataObject domainsDO = DomainHandler.getInstance().getDomainsDO(domainCriteria);
            String dcName = null;
            // The thrown Exception is caught further down, and that catch overwrites the 'failed'
            // value with the exception message, so the caller sees error = 'no managed domain'.
            if (domainsDO == null || domainsDO.isEmpty()) {
                response.put("error", "failed");
                throw new Exception("no managed domain");
            }
            Row managedDomainRow = domainsDO.getFirstRow("ManagedDomain");
            dcName = (String) managedDomainRow.get("DC_NAME");
            somLogger.log(Level.INFO, "dcName :" + dcName);

            // optString gives an empty string for an absent key, so the empty-string checks below
            // are what skip selections that weren't sent.
            String selectedComputer = somDetails.optString("SELECTED_COMPUTER");
            somLogger.log(Level.INFO, "selectedComputer :" + selectedComputer);
            String manualComputer = somDetails.optString("MANUAL_COMPUTER");
            somLogger.log(Level.INFO, "manualComputer :" + manualComputer);

            String selectedDomain = somDetails.optString("SELECTED_DOMAIN");
            String selectedOU = somDetails.optString("SELECTED_OU");
            String selectedContainer = somDetails.optString("SELECTED_CONTAINER");
            String selectedWorkGroup = somDetails.optString("SELECTED_WORKGROUP");
            somLogger.log(Level.INFO, "selectedDomain :" + selectedDomain);
            somLogger.log(Level.INFO, "selectedOU :" + selectedOU);
            somLogger.log(Level.INFO, "selectedContainer :" + selectedContainer);
            somLogger.log(Level.INFO, "selectedWorkGroup :" + selectedWorkGroup);

            String hideManagedComputer = somDetails.optString("HIDE_MANAGED_COMPUTER");
            somLogger.log(Level.INFO, "Hide Managaed computer" + hideManagedComputer);
            // Any value other than the exact string 'false' (for instance 'true' or 'FALSE')
            // routes container lookups through getNonManagedComputerForContainer, which drops
            // computers that are already managed.
            if (hideManagedComputer == null || hideManagedComputer.isEmpty()) {
                hideManagedComputer = "false";
            }
            somLogger.log(Level.INFO, "Hide Managaed computer" + hideManagedComputer);

            // Sources are appended in order and nothing is deduplicated here, so a computer picked
            // both through an OU and by name appears twice in the list.
            List finalComputersList = new ArrayList();

            // props carries userID, networkType, containerName, COMPUTERS_LIST and customerID into
            // addSelectedComputers.
            Properties props = new Properties();
            props.put("userID", userID);

            // Defaults to WG and is switched to AD only when the domain has a real DC name; the
            // manual-computer branch below reads it to choose the parser.
            String networkType = "WG";
            String computerStr = null;

            /*
             * 1. Check whether the selected domain is AD or WG
             * 2. If the domain is AD, get domain, OU, container and selected computers and add them to one list
             * 3. If the domain is WG, get workgroup and selected computers and add them to one list
             */
            if (dcName == null || dcName.equals("") || dcName.equals("--")) {
                // A DC name of null, empty or '--' marks the domain as a workgroup, so only the
                // workgroup's Resource rows and plain comma-separated names are used; domain, OU
                // and container selections are ignored on this path.
                somLogger.log(Level.FINEST, "***dcName is null so this is Workgroup***");
                if (selectedWorkGroup != null && !selectedWorkGroup.equals("")) {
                    // Each workgroup computer contributes its Resource NAME as both name and
                    // FULL_NAME, with no GUID.
                    List computerList = getComputersForWorkGroup(selectedWorkGroup);
                    somLogger.log(Level.FINEST, "WG computers list :" + computerList);
                    if (computerList != null) {
                        finalComputersList.addAll(computerList);
                    }
                    somLogger.log(Level.FINEST, "after adding wg computers list :" + finalComputersList);
                }
                if (selectedComputer != null && !selectedComputer.equals("")) {
                    List selectedComputerNewList = getWGComputersList(selectedComputer);
                    somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);
                    if (selectedComputerNewList != null) {
                        finalComputersList.addAll(selectedComputerNewList);
                    }
                    somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);
                }
            } else {
                // For AD, the domain, OU and container fields each hold comma-separated container
                // GUIDs and are expanded the same way; only the hide-managed flag chooses between
                // the plain variant and the filtering variant.
                somLogger.log(Level.FINEST, "***dcName is not null, !='' , and != '--' , so this is AD***");
                networkType = "AD";
                if (selectedDomain != null && !selectedDomain.equals("")) {
                    List computerList = null;
                    if (hideManagedComputer.equals("false")) {
                        computerList = getComputersForContainer(domainName, selectedDomain);
                    } else {
                        computerList = getNonManagedComputerForContainer(domainName, selectedDomain);
                    }
                    somLogger.log(Level.FINEST, "domain computers list :" + computerList);
                    if (computerList != null) {
                        finalComputersList.addAll(computerList);
                    }
                    somLogger.log(Level.FINEST, "after adding domain computers list :" + finalComputersList);
                }
                if (selectedOU != null && !selectedOU.equals("")) {
                    List computerList = null;
                    if (hideManagedComputer.equals("false")) {
                        computerList = getComputersForContainer(domainName, selectedOU);
                    } else {
                        somLogger.log(Level.INFO, "in else of selected OU");
                        computerList = getNonManagedComputerForContainer(domainName, selectedOU);
                    }
                    somLogger.log(Level.FINEST, "OU computers list :" + computerList);
                    if (computerList != null) {
                        finalComputersList.addAll(computerList);
                    }
                    somLogger.log(Level.FINEST, "after adding ou computers list :" + finalComputersList);
                }
                if (selectedContainer != null && !selectedContainer.equals("")) {
                    List computerList = null;
                    if (hideManagedComputer.equals("false")) {
                        computerList = getComputersForContainer(domainName, selectedContainer);
                    } else {
                        computerList = getNonManagedComputerForContainer(domainName, selectedContainer);
                    }
                    somLogger.log(Level.FINEST, "Container computers list :" + computerList);
                    if (computerList != null) {
                        finalComputersList.addAll(computerList);
                    }
                    somLogger.log(Level.FINEST, "after adding container computers list :" + finalComputersList);
                }
                if (selectedComputer != null && !selectedComputer.equals("")) {
                    // Explicitly selected AD computers may be looked up in AD one by one, and any
                    // failure surfaces as APIHTTPException COM0014, which the catch below rethrows
                    // unchanged.
                    List selectedComputerNewList = getADComputersList(selectedComputer, domainName);
                    somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);
                    if (selectedComputerNewList != null) {
                        finalComputersList.addAll(selectedComputerNewList);
                    }
                    somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);
                }
            }
            props.put("networkType", networkType);
            props.put("containerName", domainName);
            somLogger.log(Level.INFO, "networkType :" + networkType);
            // Manual entries are appended after all other sources and are parsed with the AD or WG
            // rules according to networkType, not according to the format of each entry.
            if (manualComputer != null && !manualComputer.equals("")) {
                if(networkType.equals("AD")){
                    List manualComputerNewList = getADComputersList(manualComputer, domainName);
                    somLogger.log(Level.FINEST, "Manual computers list :" + manualComputerNewList);
                    if (manualComputerNewList != null) {
                        finalComputersList.addAll(manualComputerNewList);
                    }
                    somLogger.log(Level.FINEST, "after adding manual computers list :" + finalComputersList);
                } else {
                    List selectedComputerNewList = getWGComputersList(manualComputer);
                    somLogger.log(Level.FINEST, "Selected computers list :" + selectedComputerNewList);
                    if (selectedComputerNewList != null) {
                        finalComputersList.addAll(selectedComputerNewList);
                    }
                    somLogger.log(Level.FINEST, "after adding selected computers list :" + finalComputersList);
                }
            }
            props.put("COMPUTERS_LIST", finalComputersList);
            props.put("customerID", customerID);
            somLogger.log(Level.INFO, "FINAL computers list :" + finalComputersList);
            int addedComputersCount = 0;

            // addSelectedComputers receives the assembled props and returns how many computers
            // were added; that count and the table-wide record count that follows are only logged.
            addedComputersCount = SoMUtil.getInstance().addSelectedComputers(props);
            somLogger.log(Level.FINEST, "Computers added successfully in SelectedComputer table. Added computers count : "+addedComputersCount);
            int selectedComputersCount = DBUtil.getRecordCount("SelectedComputer","SELECTED_COMPUTER_ID",(Criteria) null);
            somLogger.log(Level.FINEST, "selectedComputersCount from DB :" + selectedComputersCount);

            // On success the caller finds an empty JSON object under 'response'; callers must read
            // somDetails, since null is returned.
            somDetails.put("response", response);
        } catch (com.me.mdm.api.error.APIHTTPException ae) {
            throw ae;
        } catch (Exception ex) {
            // Any other failure, including a missing LOGIN_ID or DOMAIN_NAME key, is reported as
            // response.error with the exception message; errors raised while writing that response
            // are swallowed.
            try {
                response.put("error", ex.getMessage());
                somDetails.put("response", response);
                somLogger.log(Level.WARNING, "Exception in getWorkGroups method of ScopeOfMgmtAction", ex);
            } catch (Exception e) {
            }
        }
        somLogger.log(Level.INFO, "*********End of saveInitialData********");
        return null;
    }

    /**
     * Turns a comma-separated name list into Properties, using each piece as both name and
     * FULL_NAME. Unlike the AD variant, pieces aren't trimmed and no lookup is done, so 'a,b'
     * yields two entries and 'a, b' keeps the leading space in ' b'.
     */
    private List getWGComputersList(String selectedComputer) throws Exception {
        List selectedComputerNewList = new ArrayList();
        try {
            String selectedCompName;
            String[] selectedCompArr = selectedComputer.split(",");
            for (int i = 0; i < selectedCompArr.length; i++) {
                selectedCompName = selectedCompArr[i];
                Properties prop = new Properties();
                prop.put("name", selectedCompName);
                prop.put("FULL_NAME", selectedCompName);
                selectedComputerNewList.add(prop);
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception while getting List for computers :" + selectedComputer, ex);
        }
        return selectedComputerNewList;
    }
    /**
     * Parses a comma-separated list of AD computers. Each trimmed piece is either a semicolon
     * record or a bare name resolved through the AD provider. Every entry gets name and FULL_NAME,
     * plus objectGUID and operatingSystem when known. A failure on any entry, or while parsing,
     * ends as APIHTTPException COM0014, so one bad entry rejects the whole list.
     */
    private List getADComputersList(String selectedComputer, String domainName) throws Exception {
        List selectedComputerNewList = new ArrayList();
        try {
            String selectedCompName;
            String selectedCompGUID = null;
            String dnsName = null;
            String fullName = null;
            String selectedCompOS = null;

            String[] selectedCompArr = selectedComputer.split(",");
            for (int i = 0; i < selectedCompArr.length; i++) {
                // Reset for each entry so that values from the previous computer never carry over.
                selectedCompGUID = null;
                dnsName = null;
                fullName = null;
                selectedCompOS = null;

                selectedCompName = selectedCompArr[i].trim();
                // Entries may be given as name;guid;fullName;os
                if(selectedCompName.contains(";")) {
                    // Fields are positional, and missing trailing fields stay null. Example:
                    // 'PC1;g1' gives len 2 and GUID g1, and FULL_NAME falls back to PC1. 'PC1;;F'
                    // gives an empty GUID, which is not stored, and FULL_NAME F. String.split
                    // drops trailing empty fields, so 'PC1;g1;;' is also len 2.
                    String[] selCompArr = selectedCompName.split(";");
                    int len = selCompArr.length;
                    if (len > 1) {
                        selectedCompGUID = selCompArr[1];
                    }
                    if (len > 2) {
                        fullName = selCompArr[2];
                    }
                    // A piece made only of semicolons, such as ';;', splits into an empty array,
                    // so the raw piece stays as the name.
                    if (len > 0) {
                        selectedCompName = selCompArr[0];
                    }
                    if (len > 3) {
                        selectedCompOS = selCompArr[3];
                    }
                } else {
                    try {
                        // A null result makes resProps.get throw, and the catch turns that into
                        // COM0014; attributes that are simply absent stay null.
                        Properties resProps = ADAccessProvider.getInstance().getThisADObjectByName(domainName, selectedCompName, 1, null);
                        selectedCompGUID = (String) resProps.get("objectGUID");
                        dnsName = (String) resProps.get("dNSHostName");
                        selectedCompOS = (String) resProps.get("operatingSystem");
                        // FULL_NAME is the first DNS label, so 'abc.x.y' gives 'abc'. A value of
                        // '-', or a DNS name without a dot, leaves fullName null, and the plain
                        // name is used below.
                        if(dnsName!=null && !dnsName.equals("-")) {
                            int idx = dnsName.indexOf(".");
                            if (idx != -1) {
                                fullName = dnsName.substring(0, idx);
                            }
                        }
                    } catch (Exception ex) {
                        somLogger.log(Level.WARNING, "Exception while getting GUID for computer :" + selectedCompName + " in domain :" + domainName, ex);
                        throw new com.me.mdm.api.error.APIHTTPException("COM0014", new Object[0]);
                    }
                }
                Properties prop = new Properties();
                prop.put("name", selectedCompName);
                // An empty GUID is left out entirely rather than stored as an empty value.
                if(selectedCompGUID!=null && !selectedCompGUID.equals("")) {
                    prop.put("objectGUID", selectedCompGUID);
                }
                if(fullName==null) {
                    fullName = selectedCompName;
                }
                prop.put("FULL_NAME", fullName);
                if(selectedCompOS != null) {
                    prop.put("operatingSystem", selectedCompOS);
                }
                selectedComputerNewList.add(prop);
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception while getting List for computers :" + selectedComputer, ex);
            throw new com.me.mdm.api.error.APIHTTPException("COM0014", new Object[0]);
        }
        return selectedComputerNewList;
    }

    /**
     * Performs the same AD expansion as getComputersForContainer, then drops every entry that
     * isAlreadyManagedComputer reports as managed. Each candidate costs one database query.
     * Entries without objectGUID are kept, because that check answers 'false' when the GUID is
     * null.
     */
    private List getNonManagedComputerForContainer(String domainName, String containerGUID) throws SyMException, Exception {

        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("dNSHostName");
        listAttr.add("operatingSystem");
        List tempList;

        // containerGUID may hold several comma-separated GUIDs; the objects found under each are
        // concatenated without deduplication.
        String[] containerGUIDArr = containerGUID.split(",");
        int arrSize = containerGUIDArr.length;
        String currentContainerGUID;
        List computerList = new ArrayList();
        for (int i = 0; i < arrSize; i++) {
            currentContainerGUID = containerGUIDArr[i];

            // Entries from the provider's list are added by reference, and FULL_NAME is written
            // into those same Properties objects below.
            tempList = ADAccessProvider.getInstance().getADObjects(domainName, 1, currentContainerGUID, listAttr, 2);
            computerList.addAll(tempList);
        }

        Properties props;
        String name, dnsName, guid, fullName;
        // The size is re-read on each pass because entries are removed inside the loop.
        for (int i=0; i<computerList.size(); i++) {
            props = (Properties) computerList.get(i);
            name = (String) props.get("name");
            dnsName = (String) props.get("dNSHostName");
            guid = (String) props.get("objectGUID");
            fullName = null;
            somLogger.log(Level.INFO, "getComputersForContainer :: dnsName received from AD in :" + dnsName);
            if (dnsName != null && !dnsName.equals("-")) {
                int idx = dnsName.indexOf(".");
                if (idx != -1) {
                    fullName = dnsName.substring(0, idx);
                }
            }
            if (fullName == null) {
                fullName = name;
            }

            props.put("FULL_NAME", fullName);
            if(isAlreadyManagedComputer(fullName, guid, domainName).equals("true")){
                // After remove(i) the next entry shifts into slot i, so i is decremented to
                // examine that entry next; without this, the entry right after a removed one would
                // be skipped.
                computerList.remove(i);
                i--;
            }
        }
        return computerList;
    }

    /**
     * Expands one or more comma-separated container GUIDs into AD computer Properties and adds
     * FULL_NAME to each. FULL_NAME is the first DNS label when dNSHostName has a dot and isn't
     * '-', otherwise the AD name. Example: dNSHostName 'abc.x.y' with name 'ABC' gives FULL_NAME
     * 'abc'.
     */
    private List getComputersForContainer(String domainName, String containerGUID) throws SyMException, Exception {

        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("dNSHostName");
        listAttr.add("operatingSystem");
        List tempList;

        String[] containerGUIDArr = containerGUID.split(",");
        int arrSize = containerGUIDArr.length;
        String currentContainerGUID;
        List computerList = new ArrayList();
        for (int i = 0; i < arrSize; i++) {
            currentContainerGUID = containerGUIDArr[i];

            tempList = ADAccessProvider.getInstance().getADObjects(domainName, 1, currentContainerGUID, listAttr, 2);
            computerList.addAll(tempList);
        }

        // The size is taken once before the loop, which holds here because no entry is removed.
        int compSize = computerList.size();
        Properties props;
        String name, dnsName, fullName;
        for (int i=0; i<compSize; i++) {
            props = (Properties) computerList.get(i);
            name = (String) props.get("name");
            dnsName = (String) props.get("dNSHostName");
            fullName = null;
            somLogger.log(Level.INFO, "getComputersForContainer :: dnsName received from AD in :" + dnsName);
            if (dnsName != null && !dnsName.equals("-")) {
                int idx = dnsName.indexOf(".");
                if (idx != -1) {
                    fullName = dnsName.substring(0, idx);
                }
            }
            if (fullName == null) {
                fullName = name;
            }

            props.put("FULL_NAME", fullName);
        }
        return computerList;
    }

    /**
     * Queries the database for a ManagedComputer, joined to its Resource row, that matches the
     * given FULL_NAME and also either the GUID or, when the GUID string contains 'COMPUTER_DN',
     * the domain NetBIOS name. Returns the string 'true' or 'false'. A null argument skips the
     * query, and a query failure is logged; both give 'false'.
     */
    public static String isAlreadyManagedComputer(String name, String guid, String domainName) {
        String managed = Boolean.FALSE.toString();
        Criteria criteria = null;
        DataObject DO;
        if (name != null && domainName != null && guid != null) {
            Criteria cFullName = new Criteria(new Column("ManagedComputer", "FULL_NAME"), name, 0, Boolean.FALSE.booleanValue());
            // A GUID value containing COMPUTER_DN is matched through the domain name instead of
            // the GUID column.
            if(guid.indexOf("COMPUTER_DN")==-1) {
                Criteria cGuid = new Criteria(new Column("ManagedComputer", "GUID"), guid, 0);
                criteria = cFullName.and(cGuid);
            } else {
                Criteria cdomainName = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0, Boolean.FALSE.booleanValue());
                criteria = cFullName.and(cdomainName);
            }
            try {
                Table baseTable = Table.getTable("ManagedComputer");
                SelectQuery query = new SelectQueryImpl(baseTable);
                query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                query.setCriteria(criteria);
                query.addSelectColumn(Column.getColumn(null, "*"));
                DO = SyMUtil.getPersistence().get(query);
                if (!DO.isEmpty()) {
                    managed = Boolean.TRUE.toString();
                }
            } catch (Exception e) {
                // This is a static method, so the logger is fetched by the same name as somLogger
                // instead of through the instance field.
                Logger.getLogger("BSPSoMLogger").severe(e.getMessage());
            }
        }

        return managed;

    }

    /**
     * Deletes staged SelectedComputer rows, always limited to the caller's LOGON_USER_ID.
     * ALL='true' removes every row of that user; otherwise COMPUTERS lists SELECTED_COMPUTER_ID
     * values separated by commas. Nothing is written back to somDetails. Any failure, such as a
     * missing key or a non-numeric ID, is only logged, and the method still returns null.
     */
    public JSONObject removeComputers(JSONObject somDetails) {
        try {
            CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = somDetails.getLong("LOGIN_ID");
            Criteria crit = new Criteria(Column.getColumn("SelectedComputer", "LOGON_USER_ID"), userID, 0);
            // getString throws when ALL is absent, and the catch then logs it and ends the method
            // without deleting anything, so every call needs ALL.
            String selectAllFlag = somDetails.getString("ALL");
            if (selectAllFlag != null && selectAllFlag.equals("true")) {
                DataAccess.delete("SelectedComputer", crit);
            } else {
                String selectedComp = somDetails.getString("COMPUTERS");
                // Example: '12,15' becomes the Longs 12 and 15, and only those two of this user's
                // rows are deleted. An empty string or a non-number such as 'x' makes new Long
                // throw before any delete happens.
                String[] compStrArr = selectedComp.split(",");
                int arrSize = compStrArr.length;

                if (arrSize > 0) {
                    Object compObjArr[] = new Object[arrSize];
                    for (int i = 0; i < arrSize; i++) {
                        compObjArr[i] = new Long(compStrArr[i]);
                    }
                    crit = crit.and(new Criteria(Column.getColumn("SelectedComputer", "SELECTED_COMPUTER_ID"), compObjArr, 8));
                    DataAccess.delete("SelectedComputer", crit);
                }
            }
            int selectedComputersCount = DBUtil.getRecordCount("SelectedComputer","SELECTED_COMPUTER_ID",(Criteria) null);

        } catch (Exception exp) {
            somLogger.log(Level.WARNING, "Exception while getting managed computers list in GetSelectedComputersAction...", exp);
        }

        return null;
    }

    /**
     * Lists the workgroup's computers from the Resource rows returned by ResourceDataProvider,
     * giving each Resource NAME as both name and FULL_NAME, with no AD lookup and no GUID.
     */
    private List getComputersForWorkGroup(String wgName) throws DataAccessException, Exception {
        List computerList = new ArrayList();
        DataObject dataObject = ResourceDataProvider.getResourceRowsAlone(wgName, 1);
        Iterator it = dataObject.getRows("Resource");
        Row resRow;
        String compName;
        Properties prop;
        while (it.hasNext()) {
            resRow = (Row) it.next();
            compName = (String) resRow.get("NAME");
            prop = new Properties();
            prop.put("name", compName);
            prop.put("FULL_NAME", compName);
            computerList.add(prop);
        }
        return computerList;
    }

    /**
     * Promotes the user's staged computers through SoMUtil.addSoMComputers and keeps those passed
     * by getresourceListForPlatForm. It starts agent installation for them when
     * INSTALL_AGENT_IMMEDIATEDLY is 'true' in any case. Like saveInitialData, it returns null and
     * reports through somDetails.response, which is set only when installation starts or an
     * exception occurs.
     */
    public JSONObject saveFinalData(JSONObject somDetails) {
        somLogger.log(Level.INFO, "*********Start of saveFinalData********");
        Long userID = null;
        // This call sits outside the try, so a failure here propagates to the caller instead of
        // becoming an error response.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        JSONObject response = new JSONObject();
        try {
            userID = somDetails.getLong("LOGIN_ID");
            String installAgentImm = somDetails.optString("INSTALL_AGENT_IMMEDIATEDLY", "false");
            List resourceList;
            boolean installAgent;
            FreeEditionHandler freeEditionHandler = FreeEditionHandler.getInstance();
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            somLogger.log(Level.INFO, "Managed computers count :" + managedCompCount);
            int selectedCompCount = SoMUtil.getInstance().getSelectedComputersCount(new Criteria());
            somLogger.log(Level.INFO, "Selected computers count :" + selectedCompCount);
            // In the free edition, managed plus staged computers must not exceed the allowed
            // number. Example: 20 managed plus 6 selected is 26; against a limit of 25 the method
            // returns null at once, with nothing added and no response written.
            int totalCount = managedCompCount + selectedCompCount;
            if (freeEditionHandler.isFreeEdition()) {
                somLogger.log(Level.FINEST, "FREE EDITION");
                somLogger.log(Level.INFO, "Total computers count :" + totalCount);
                int freeEdnComputers = freeEditionHandler.getFreeEditionComputers();
                if (totalCount > freeEdnComputers) {
                    return null;
                }
            }
            // resSize counts the added resources before platform filtering, while listSize, taken
            // after filtering, decides whether installation runs.
            resourceList = SoMUtil.getInstance().addSoMComputers(userID, customerId);
            somLogger.log(Level.FINEST, "Computers : {0} have been added successfully to the table ManagedComputer", new Object[]{resourceList});
            int resSize = resourceList.size();
            resourceList =  SoMUtil.getInstance().getresourceListForPlatForm(resourceList,
                    new Integer[]{1});
            if (freeEditionHandler.isFreeEdition()) {
                somLogger.log(Level.FINEST, "FREE EDITION so updated the free_edition_computer_defined parameter to 'true'in SystemParams table");
            }
            int listSize = resourceList.size();
            somLogger.log(Level.FINEST, "No. of computers added :"+listSize);
            // Boolean.valueOf treats only 'true', ignoring case, as true, so the default 'false'
            // or any other text skips installation.
            installAgent = Boolean.valueOf(installAgentImm);
            somLogger.log(Level.FINEST, "installAgentImm :"+installAgentImm);
            if (installAgent && listSize > 0) {
                        somLogger.log(Level.FINEST, "inside if installAgent and listSize > 0");
                        // The user's first name from AaaUser is passed as the user name; it is
                        // null when no AaaUser row matches.
                        SoMUtil.getInstance().startAgentInstallation(resourceList, userID, getUserNameForUserId(userID));
                        somLogger.log(Level.INFO, "started the agent installation in saveFinalData");
                        response.put("response", "installation started successfully");
                        somDetails.put("response", response);
                }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception while saving data in ManagedComputer table :", ex);
            try {
                response.put("error", ex.getMessage());
                somDetails.put("response", response);
            } catch (Exception e) {
            }
        }
        somLogger.log(Level.INFO, "*********End of saveFinalData********");
        return null;
    }

    /**
     * Returns FIRST_NAME of the AaaUser row whose USER_ID matches, or null when there is no such
     * row or the lookup fails; the failure is logged.
     */
    public String getUserNameForUserId(Long user_id) {
        String loginName = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), user_id, 0);
            DataObject dataObject = SyMUtil.getPersistence().get("AaaUser", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AaaUser");
                loginName =(String)row.get("FIRST_NAME");
            }
        } catch (Exception ee) {
            somLogger.log(Level.SEVERE, null, ee);
        }
        return loginName;
    }

    /**
     * Writes REMARKS and REMARKS_ARGS onto the ManagedComputer row with the given resource_id and
     * persists the change. All three JSON keys are required: getLong or getString throws
     * JSONException for a missing key before any database access. The input object itself is
     * returned.
     */
    public JSONObject updateAgentRemarks(JSONObject jsonObject) throws Exception{
        Long resourceId = jsonObject.getLong("resource_id");
        String remarks = jsonObject.getString("remarks");
        String remarksArgs = jsonObject.getString("remarks_args");

        DataObject managedResource = DBUtil.getDataObjectFromDB("ManagedComputer", "RESOURCE_ID", resourceId);
        Row managedResourceRow = managedResource.getFirstRow("ManagedComputer");
        managedResourceRow.set("REMARKS",remarks);
        managedResourceRow.set("REMARKS_ARGS", remarksArgs);
        managedResource.updateRow(managedResourceRow);
        DataAccess.update(managedResource);

        return jsonObject;

    }

    /**
     * Checks if the resource id passed in the resourceId is a managed computer in the system
     */
    public static boolean isManagedComputer(Long resourceId) throws DataAccessException{
        // A resource counts as managed only if its ManagedComputer row joins to a
        // ManagedResourceBsp row through MANAGED_RESOURCE_ID and also passes
        // BMPCriteria.getManagedCriteria(); any matching row gives true.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2));
        sq.addSelectColumn(new Column(null,"*"));
        sq.setCriteria(new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), resourceId, 0).and(BMPCriteria.getManagedCriteria()));
        DataObject dO = DataAccess.get(sq);
        if (dO != null && !dO.isEmpty()) {
            return true;
        }
        return false;
    }
    /**
     * Searches one AD domain and returns a JSON object whose 'computers' array holds name,
     * objectGUID, operatingSystem and is_managed for each result. Defaults: search_type
     * 'computers', is_ad_domain true, add_computer 'computer', guid null, and is_managed true,
     * which includes managed computers.
     */
    public JSONObject getADList(JSONObject jsonObject) throws SyMException, JSONException {
        JSONObject response = new JSONObject();
        String domainName = jsonObject.getString("domain_name");
        String type = jsonObject.optString("search_type", "computers");
        boolean is_AD_Domain = jsonObject.optBoolean("is_ad_domain",true);
        String filterChar = jsonObject.optString("search");
        String callFor = jsonObject.optString("add_computer","computer");
        String guid = jsonObject.optString("guid",null);
        boolean includeManaged = jsonObject.optBoolean("is_managed",true);
        int nResType = 1;
        String typeofName = "name";
        // Any search_type other than 'computers' switches to object type 2, takes names from
        // sAMAccountName, and fetches mail instead of the DNS and OS attributes.
        if (type.equals("computers")) {
            nResType = 1;
        } else {
            nResType = 2;
            typeofName = "sAMAccountName";
        }

        if (is_AD_Domain) {
            somLogger.log(Level.INFO,"is an AD domain................");
            List attributeList = new ArrayList();
            attributeList.add("name");
            attributeList.add("objectGUID");
            switch(nResType) {
                case 1: attributeList.add("dNSHostName");
                    attributeList.add("operatingSystem");
                    break;
                case 2: attributeList.add("sAMAccountName");
                    attributeList.add("mail");
                    break;
            }
            if (callFor.equals("computer")) {
                List availableList = null;
                // 'all_computer', in any case, lists every object under guid with no name filter;
                // any other value is passed as the search term together with the fixed extra
                // arguments 2 and 300.
                if(filterChar.equalsIgnoreCase("all_computer")) {
                    availableList = ADAccessProvider.getInstance().getADObjects(domainName, nResType, guid, attributeList, false);
                } else {
                    availableList = ADAccessProvider.getInstance().searchADObject(domainName, nResType, filterChar, guid, attributeList, 2, 300);
                }
                // Results are sorted by the name attribute (name or sAMAccountName) with
                // String.compareTo, so ordering is case-sensitive: 'Zeta' sorts before 'alpha'.
                if(availableList != null && availableList.isEmpty()==false){
                    final String sortKey = typeofName;
                    Collections.sort(availableList, new Comparator<Properties>() {
                        public int compare(Properties p1, Properties p2) {
                            return ((String) p1.get(sortKey)).compareTo((String) p2.get(sortKey));
                        }
                    });
                }

                Iterator availItr = availableList != null ? availableList.iterator() : Collections.emptyIterator();
                Properties idAndName;

                Criteria charCriteria = null;
                // A real search term limits the managed-computer lookup by FULL_NAME, using the
                // term with '*' appended. An empty term, the literal 'null' or 'all_computer'
                // loads all managed computers. The resulting DataObject is then checked in memory
                // for every result instead of querying per computer.
                if (filterChar != null && !"null".equalsIgnoreCase(filterChar) && !"".equalsIgnoreCase(filterChar) && !"all_computer".equalsIgnoreCase(filterChar)) {
                    charCriteria = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), (filterChar + "*"), 2, Boolean.FALSE.booleanValue());

                }
                DataObject managedComputerDO = com.adventnet.sym.server.resource.ResourceDataProvider.getManagedComputerDO(charCriteria);
                JSONArray searchResults = new JSONArray();
                while (availItr.hasNext()) {
                    JSONObject jsonObject1 = new JSONObject();
                    idAndName = (Properties) availItr.next();

                    Object dnsNameobj = idAndName.get("dNSHostName");
                    String dnsName = null;
                    String name = null;
                    if (dnsNameobj != null) {
                        dnsName = dnsNameobj.toString();
                    }
                    // The display name is the first DNS label when dNSHostName has a dot and isn't
                    // '-', otherwise the name attribute, so 'abc.x.y' shows as 'abc'.
                    if (dnsName != null && !dnsName.equals("-")) {
                        int idx = dnsName.indexOf(".");
                        if (idx != -1) {
                            name = dnsName.substring(0, idx);
                        } else {
                            name = (String) idAndName.get(typeofName);
                        }
                    } else {
                        name = (String) idAndName.get(typeofName);
                    }

                    Boolean isManaged = Boolean.FALSE;
                    // When no managed computers were loaded, every result is reported as not
                    // managed without any check.
                    if (managedComputerDO != null && !managedComputerDO.isEmpty()) {
                        isManaged = getADComputerAlreadyManaged(name, (String)idAndName.get("objectGUID"), managedComputerDO);
                    }
                    jsonObject1.put("name",name);
                    jsonObject1.put("objectGUID", (String)idAndName.get("objectGUID"));
                    jsonObject1.put("operatingSystem", (String)idAndName.get("operatingSystem"));
                    jsonObject1.put("is_managed",isManaged);
                    // is_managed=false hides managed computers; the entry is built first but not
                    // added.
                    if(!includeManaged && isManaged){
                        continue;
                    }
                    searchResults.put(jsonObject1);

                }
                response.put("computers",searchResults);
            }else{
                List availableList = ADAccessProvider.getInstance().searchAndFetchADObject(domainName, nResType, attributeList, filterChar);
                Iterator availItr = availableList.iterator();
                while (availItr.hasNext()) {
                    Properties properties = (Properties) availItr.next();

                }
            }

        }
        // When is_ad_domain is false, or add_computer is not 'computer', no key is put into
        // response, so an empty object is returned.
        return response;
    }
    /**
     * Checks whether the preloaded ManagedComputer DataObject holds a row with this FULL_NAME and
     * GUID. When the GUID string contains 'COMPUTER_DN', only the name is compared, unlike
     * isAlreadyManagedComputer, which uses the domain in that case. A null name or GUID, or a
     * lookup error, gives false.
     */
    public boolean getADComputerAlreadyManaged(String name, String guid, DataObject mcdo) {

        Boolean managed = Boolean.FALSE;
        Criteria criteria = null;
        if (name != null && guid != null) {
            try {
                criteria = new Criteria(new Column("ManagedComputer","FULL_NAME"), name, 0, Boolean.FALSE.booleanValue());
                if(guid.indexOf("COMPUTER_DN")==-1) {
                    Criteria cGuid = new Criteria(new Column("ManagedComputer", "GUID"), guid, 0);
                    criteria = criteria.and(cGuid);
                }
                Row isRowExists = mcdo.getRow("ManagedComputer",criteria);
                if(isRowExists != null){
                    managed = Boolean.TRUE;
                }
            } catch (Exception e) {
                somLogger.log(Level.WARNING, "Exception has occured while checking if its a managed computer", e);
            }
        }
        return managed;
    }



}
