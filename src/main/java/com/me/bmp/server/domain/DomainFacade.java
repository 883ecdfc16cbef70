package com.me.bmp.server.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domains the server manages and the credentials used to browse them, kept in the host's domain
 * tables: Resource (RESOURCE_TYPE 5, NetBIOS name) and ManagedDomain (DC, DNS name, credentials,
 * flags). SoMHandler.getDomainInfo reads them back (AD_DOMAIN_NAME, DC_NAME, USER_NAME, PASSWORD)
 * for the AD tree, and BMPSOMHandler treats a domain without a DC name as a workgroup.
 */
public class DomainFacade {

    private static Logger logger = Logger.getLogger("BSPSoMLogger");

    /** Resource type of a domain. */
    private static final int DOMAIN_RESOURCE_TYPE = 5;

    public DomainFacade() {
    }

    /**
     * Adds the domain msg_body.DOMAIN_NAME (NetBIOS name) or updates the stored one of that name,
     * from AD_DOMAIN_NAME, DC_NAME, USER_NAME and PASSWORD. A password is stored only when sent
     * (encrypted by the host), so an update may leave it out. Returns the domain as
     * getADManagedDomain does.
     */
    public Object addOrUpdateDomainDetails(JSONObject domainDetails) throws Exception {
        final String domainName = domainDetails.getString("DOMAIN_NAME");
        final String dcName = domainDetails.optString("DC_NAME", null);
        final String userName = domainDetails.optString("USER_NAME", null);
        final String password = domainDetails.optString("PASSWORD", null);
        final long now = System.currentTimeMillis();

        final DataObject domainDO = getDomainDO(new Criteria(new Column("Resource", "NAME"), domainName, QueryConstants.EQUAL, false));
        Row resourceRow = domainDO.getRow("Resource");
        Row managedDomainRow;
        final boolean added = resourceRow == null;
        if (added) {
            resourceRow = new Row("Resource");
            resourceRow.set("NAME", domainName);
            resourceRow.set("DOMAIN_NETBIOS_NAME", domainName);
            resourceRow.set("RESOURCE_TYPE", DOMAIN_RESOURCE_TYPE);
            resourceRow.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            resourceRow.set("DB_ADDED_TIME", now);
            resourceRow.set("DB_UPDATED_TIME", now);
            resourceRow.set("IS_INACTIVE", Boolean.FALSE);
            domainDO.addRow(resourceRow);
            managedDomainRow = new Row("ManagedDomain");
            managedDomainRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
            managedDomainRow.set("HAS_MANAGED_COMPUTERS", Boolean.FALSE);
            setDomainValues(managedDomainRow, domainDetails, dcName, userName, password);
            domainDO.addRow(managedDomainRow);
            DataAccess.add(domainDO);
            logger.log(Level.INFO, "Domain {0} added", domainName);
        } else {
            resourceRow.set("DB_UPDATED_TIME", now);
            domainDO.updateRow(resourceRow);
            managedDomainRow = domainDO.getRow("ManagedDomain");
            if (managedDomainRow == null) {
                managedDomainRow = new Row("ManagedDomain");
                managedDomainRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                managedDomainRow.set("HAS_MANAGED_COMPUTERS", Boolean.FALSE);
                setDomainValues(managedDomainRow, domainDetails, dcName, userName, password);
                domainDO.addRow(managedDomainRow);
            } else {
                setDomainValues(managedDomainRow, domainDetails, dcName, userName, password);
                domainDO.updateRow(managedDomainRow);
            }
            DataAccess.update(domainDO);
            logger.log(Level.INFO, "Domain {0} updated", domainName);
        }
        final Properties domainProps = new Properties();
        domainProps.put("CUSTOMER_ID", resourceRow.get("CUSTOMER_ID"));
        domainProps.put("DOMAIN_NETBIOS_NAME", domainName);
        SoMHandler.getInstance().domainDetailsSaved(domainProps, added, password != null);
        return getDomain((Long) resourceRow.get("RESOURCE_ID"));
    }

    private void setDomainValues(Row managedDomainRow, JSONObject domainDetails, String dcName, String userName, String password) {
        managedDomainRow.set("DC_NAME", dcName);
        managedDomainRow.set("AD_DOMAIN_NAME", domainDetails.optString("AD_DOMAIN_NAME", null));
        // BMPSOMHandler takes a domain without a DC name ("", "--") for a workgroup.
        managedDomainRow.set("IS_AD_DOMAIN", dcName != null && !dcName.isEmpty() && !dcName.equals("--"));
        managedDomainRow.set("USER_NAME", userName);
        managedDomainRow.set("HAS_CREDENTIALS", userName != null && !userName.isEmpty());
        if (password != null) {
            managedDomainRow.set("PASSWORD", ApiFactoryProvider.getAuthUtilAccessAPI().getEncryptedPassword(password));
        }
    }

    /**
     * The customer's domains: {domains:[...]}, each as getADManagedDomain, sorted by name.
     * Filter "search" narrows by name.
     */
    public Object getADManagedDomains(JSONObject message) throws Exception {
        Criteria criteria = null;
        final JSONObject filters = message.getJSONObject("msg_header").optJSONObject("filters");
        if (filters != null && filters.optString("search", "").length() > 0) {
            criteria = new Criteria(new Column("Resource", "NAME"), filters.getString("search"), QueryConstants.CONTAINS, false);
        }
        final DataObject domainDO = getDomainDO(criteria);
        final JSONArray domains = new JSONArray();
        final Iterator resourceRows = domainDO.getRows("Resource");
        while (resourceRows.hasNext()) {
            final Row resourceRow = (Row) resourceRows.next();
            final Row managedDomainRow = domainDO.getRow("ManagedDomain", new Criteria(new Column("ManagedDomain", "RESOURCE_ID"), resourceRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
            domains.put(toJSON(resourceRow, managedDomainRow));
        }
        final JSONObject response = new JSONObject();
        response.put("domains", domains);
        return response;
    }

    /**
     * The domain resource_identifier.addomain_id: {domain_id, domain_name, ad_domain_name,
     * dc_name, user_name, is_ad_domain, has_credentials, has_managed_computers} (never the
     * password); an empty object when the customer has no such domain.
     */
    public JSONObject getADManagedDomain(JSONObject message) throws Exception {
        final Long domainId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("addomain_id");
        return getDomain(domainId);
    }

    /**
     * Deletes the domain domain_id (a record from getADManagedDomain) and returns that record.
     * "customer_id", when given, must own the domain.
     */
    public Object deleteDomainDetails(JSONObject domainDetails) throws Exception {
        final Long domainId = domainDetails.getLong("domain_id");
        Criteria criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), domainId, QueryConstants.EQUAL)
                .and(new Criteria(new Column("Resource", "RESOURCE_TYPE"), DOMAIN_RESOURCE_TYPE, QueryConstants.EQUAL));
        if (domainDetails.has("customer_id")) {
            criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), domainDetails.getLong("customer_id"), QueryConstants.EQUAL));
        }
        final DataObject domainDO = DataAccess.get("Resource", criteria);
        if (!domainDO.isEmpty()) {
            DataAccess.delete("ManagedDomain", new Criteria(new Column("ManagedDomain", "RESOURCE_ID"), domainId, QueryConstants.EQUAL));
            DataAccess.delete("Resource", criteria);
            logger.log(Level.INFO, "Domain {0} deleted", domainDetails.opt("domain_name"));
        }
        domainDetails.remove("customer_id");
        return domainDetails;
    }

    private JSONObject getDomain(Long domainId) throws DataAccessException, JSONException {
        final DataObject domainDO = getDomainDO(new Criteria(new Column("Resource", "RESOURCE_ID"), domainId, QueryConstants.EQUAL));
        final Row resourceRow = domainDO.getRow("Resource");
        if (resourceRow == null) {
            return new JSONObject();
        }
        return toJSON(resourceRow, domainDO.getRow("ManagedDomain"));
    }

    /**
     * Domains of the current customer meeting the criteria, with their ManagedDomain rows.
     */
    private DataObject getDomainDO(Criteria criteria) throws DataAccessException {
        final SelectQuery domainQuery = new SelectQueryImpl(Table.getTable("Resource"));
        domainQuery.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        domainQuery.addSelectColumn(new Column(null, "*"));
        Criteria domainCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), DOMAIN_RESOURCE_TYPE, QueryConstants.EQUAL)
                .and(new Criteria(new Column("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
        if (criteria != null) {
            domainCriteria = domainCriteria.and(criteria);
        }
        domainQuery.setCriteria(domainCriteria);
        domainQuery.addSortColumn(new SortColumn("Resource", "NAME", true));
        return DataAccess.get(domainQuery);
    }

    private JSONObject toJSON(Row resourceRow, Row managedDomainRow) throws JSONException {
        final JSONObject domain = new JSONObject();
        domain.put("domain_id", resourceRow.get("RESOURCE_ID"));
        domain.put("domain_name", resourceRow.get("NAME"));
        if (managedDomainRow != null) {
            domain.put("ad_domain_name", managedDomainRow.get("AD_DOMAIN_NAME"));
            domain.put("dc_name", managedDomainRow.get("DC_NAME"));
            domain.put("user_name", managedDomainRow.get("USER_NAME"));
            domain.put("is_ad_domain", managedDomainRow.get("IS_AD_DOMAIN"));
            domain.put("has_credentials", managedDomainRow.get("HAS_CREDENTIALS"));
            domain.put("has_managed_computers", managedDomainRow.get("HAS_MANAGED_COMPUTERS"));
        }
        return domain;
    }
}
