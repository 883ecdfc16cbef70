/*
 * Supplies the domain exception list behaviour for this product type. It reads DomainExceptionList
 * rows into property maps or into an array of URL IDs. It builds criteria limited to the product's
 * URL type, optionally only for versions newer than a stored maximum. It narrows the list views by
 * URL type and, on failed-domain pages, by access status. The patch database hooks return empty or
 * fixed values, and the class keeps no instance state. Each query-building method catches its
 * exceptions, logs them at INFO, and returns what it has gathered or nothing instead of throwing.
 */
package com.me.bmp.server.proxy;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.PatchDataBaseSettingAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class BMPProxyImpl implements PatchDataBaseSettingAPI {
    /**
     * URLTYPE value that marks this product's rows; the criteria built below filter on it.
     */
    public static final int BMP_TYPE = 99;
    /**
     * Access status codes; the failed-domains view keeps rows in any of these three states.
     */
    public static final int DOMAIN_ACCESS_FAILED = 2;
    public static final int DOMAIN_ACCESS_PROGRESS = 3;
    public static final int DOMAIN_ACCESS_READY =  4;
    private static Logger out = Logger.getLogger("BSPPatchManagementLogger");

    public BMPProxyImpl(){

    }

    public JSONObject getPatchDataBaseSetting() {
        JSONObject updatesData = new JSONObject();
        return updatesData;
    }

    public void performActionAfterDomainValidation() {
    }

    public Criteria getDomainExceptionListCri(JSONObject patchDBSettingObj) {
        Criteria domainCrit = null;
        return domainCrit;
    }

    /**
     * Returns one Properties object per distinct row matching crit, or per row of the whole table
     * when crit is null.
     */
    public List getDomainExceptionList(Criteria crit,String urlType) {
        List domainsList = new ArrayList();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DomainExceptionList"));
            if(crit !=null){
                selectQuery.setCriteria(crit);
            }
            selectQuery.setDistinct(Boolean.TRUE);
            selectQuery.addSelectColumn(Column.getColumn("DomainExceptionList","*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            if (!dataObject.isEmpty()) {
                Iterator iterate = dataObject.getRows("DomainExceptionList");
                while (iterate.hasNext()) {
                    Properties domainProp = new Properties();
                    Row domainRow = (Row) iterate.next();
                    // URLID and URLTYPE pass through String.valueOf, so they are stored as
                    // strings. The other columns are stored as read, and a null among them makes
                    // Properties.put throw, leaving the list with only the rows already added.
                    domainProp.put("URLID", String.valueOf(domainRow.get("URLID")));
                    domainProp.put("VENDORNAME", domainRow.get("VENDORNAME"));
                    domainProp.put("URLDOMAIN", domainRow.get("URLDOMAIN"));
                    domainProp.put("URLTYPE", String.valueOf(domainRow.get("URLTYPE")));
                    domainProp.put("REMARKS", domainRow.get("REMARKS"));
                    domainProp.put("VERSION",domainRow.get("VERSION"));

                    domainsList.add(domainProp);
                }
            }

        }catch(Exception ee){
            out.log(Level.INFO,"Exception occurred while getting domain exception list",ee);
        }
        return domainsList;
    }

    /**
     * Collects the URLID of each row whose URLTYPE is BMP_TYPE and whose URLID is not null. It
     * returns null instead of an empty array when nothing matches or the query fails.
     */
    public Long[] getSupportedDomainIdList(String urlType) {
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DomainExceptionList"));
            Column colmn1 = new Column("DomainExceptionList","URLID");
            selectQuery.addSelectColumn(colmn1);
            Criteria nullcrit=new Criteria(Column.getColumn("DomainExceptionList", "URLID"),null,QueryConstants.NOT_EQUAL);
            Criteria crit =new Criteria(Column.getColumn("DomainExceptionList","URLTYPE"),new Integer[]{BMP_TYPE},QueryConstants.IN);
            nullcrit=nullcrit.and(crit);
            selectQuery.setCriteria(nullcrit);
            DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
            if (dataObj.isEmpty()) {
                return null;
            }
            Iterator iterate = dataObj.getRows("DomainExceptionList");
            List domainsList = new ArrayList();
            while (iterate.hasNext()) {
                Row domainRow = (Row) iterate.next();
                // The value is parsed through its string form, so a non-numeric ID throws and the
                // catch returns null for the whole list.
                long urlId =Long.parseLong(String.valueOf (domainRow.get("URLID")));
                domainsList.add(urlId);
            }
            if(domainsList.size() <= 0){//if none of the domain is exception list then return null.
                return null;
            }

            Long[] domainsListAry = new Long[domainsList.size()];
            domainsListAry = (Long[]) domainsList.toArray(domainsListAry);
            return domainsListAry;
        }catch(Exception ee){
            out.log(Level.INFO,"Exception occurred while getting supported domain exception list",ee);
            return null;
        } 
    }

    public void updateDBSync() {

    }

    /**
     * Builds a URLTYPE criterion only for "bmp", ANDed with a VERSION filter when a DB-update
     * validation is requested with a non-null urlList. Any other urlType yields null, and any
     * version filter built is dropped.
     */
    public Criteria getDomainExceptionListCri(String urlType, Boolean isDBUpdateValidation, Long[] urlList) {
        Criteria domainCrit = null;
        Criteria versionCrit = null;
        try{
            // A null isDBUpdateValidation throws on unboxing; the catch logs it and null is
            // returned.
            if(isDBUpdateValidation && urlList !=null){
                long maxDBValue = 0;
                // Without the stored parameter the floor stays 0, so every positive version
                // passes; with "120" stored, only versions above 120 match.
                if(SyMUtil.getSyMParameter("validated_domain_max_db_version") != null)
                    maxDBValue = Long.parseLong(SyMUtil.getSyMParameter("validated_domain_max_db_version"));
                versionCrit = new Criteria(Column.getColumn("DomainExceptionList","VERSION"), maxDBValue, QueryConstants.GREATER_THAN);
            }
            if ("bmp".equals(urlType)) {
               domainCrit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), BMP_TYPE, QueryConstants.EQUAL);
            }

            if(domainCrit != null && versionCrit != null){
                domainCrit = domainCrit.and(versionCrit);
            }
        }catch(Exception ex){
            out.log(Level.INFO,"Exception occurred while getting criteria for domain exception list",ex);
        }
        return domainCrit;
    }

    public String isMacEnabledSetup() {
        return "false";
    }

    /**
     * Reads urlType and pageType from the request and sets the query criteria only for the two
     * known view IDs when urlType is "bmp"; other views and URL types leave the query untouched.
     */
    public void setDomainExceptionListViewCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String urlType = request.getParameter("urlType");
        String pageType = request.getParameter("pageType");
        try{
            if ((viewCtx.getUniqueId().equalsIgnoreCase("domainExceptionListView")) && (urlType != null) && (urlType.equals("bmp"))) {
                Criteria crit = new Criteria(Column.getColumn("DomainExceptionList", "URLTYPE"), BMP_TYPE, QueryConstants.EQUAL);//99,bmp exception
                selectQuery.setCriteria(crit);
            }
            if ((viewCtx.getUniqueId().equalsIgnoreCase("dcdomainExceptionListView")) && (urlType != null) && (urlType.equals("bmp"))) {
                Criteria crit = new Criteria(Column.getColumn("DCDomainExceptionList", "URLTYPE"), BMP_TYPE, QueryConstants.EQUAL);//99,bmp exception
                // Failed-domains pages add the status filter, so rows whose status is not failed,
                // ready or in progress are hidden.
                if(pageType != null && pageType.equals("failedDomains")){
                    Criteria crit1 = new Criteria(Column.getColumn("DCDomainExceptionList", "STATUS"), new Integer[]{DOMAIN_ACCESS_FAILED,DOMAIN_ACCESS_READY,DOMAIN_ACCESS_PROGRESS},QueryConstants.IN);
                    selectQuery.setCriteria(crit.and(crit1));
                }else{
                    selectQuery.setCriteria(crit);
                }
            }
            // The SQL is rendered only to log it at FINE. A rendering error is caught after the
            // criteria have already been set.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.FINE, "Query ==> " + sQuery);
        }catch(Exception ee){
            out.log(Level.INFO,"Exception occurred while getting criteria for domain exception list view",ee);
        }
    }
}
