package com.me.bmp.server.sites;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesHandler {
	
	/**
	 * Adds the Site type and the Site Domains of the Site ID given in the request JSON to that JSON.
	 * @param requestJSON
	 * @throws JSONException
	 * @throws Exception
	 */	
	public void getSiteDetails(JSONObject requestJSON) throws JSONException, Exception {
		
		// need to get site type of this site (site can be website or website group)
		Long siteId = requestJSON.getLong("site_id");
		// The type is cast straight to int, so a null SITE_TYPE value throws here.
		int siteType = (int) DBUtil.getValueFromDB("Sites", "SITE_ID", siteId, "SITE_TYPE");
		requestJSON.put("site_type", siteType);
		// This must run after site_type is put, because getSitesForSiteId reads site_type from
		// this same JSON.
		requestJSON.put("domains", getSitesForSiteId(requestJSON));
	}
	
	
	/**
	 * Get list of Site Domains for particular Site Identifiers.
	 * @param requestJSON
	 * @return
	 * @throws JSONException
	 */
	public JSONArray getSitesForSiteId(JSONObject requestJSON) throws JSONException{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Sites"));
		int binaryType = requestJSON.getInt("site_type");
		// Type 2 (a group) is resolved through its web domain group and its mapped domains. Type 1 (a
		// domain) maps straight to one web domain. Any other type adds no join and selects no column.
		switch(binaryType)
		{
			case 2:   
						     sq.addJoin(new Join("Sites", "WebDomainGroup", new String[] { "SITE_ID" }, new String[] { "GROUP_ID" }, Join.INNER_JOIN));
						     sq.addJoin(new Join("WebDomainGroup", "WebDomainGroupMapping", new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, Join.INNER_JOIN));
						     sq.addJoin(new Join("WebDomainGroupMapping", "WebDomains", new String[] { "WEB_DOMAIN_ID" }, new String[] { "WEB_DOMAIN_ID" }, Join.INNER_JOIN));
						     sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_NAME", "domain"));
							 break;
			case 1:   sq.addJoin(new Join("Sites", "WebDomains", new String[] { "SITE_ID" }, new String[] { "WEB_DOMAIN_ID" }, Join.INNER_JOIN));
								        sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_NAME", "domain"));
								        break;
		}
		sq.setCriteria(new Criteria(new Column("Sites", "SITE_ID"), requestJSON.get("site_id"), QueryConstants.EQUAL));
		Connection conn = null;
		RelationalAPI rapi = RelationalAPI.getInstance();
		DataSet ds = null;
		JSONArray domains = new JSONArray();
		try{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			// Names are appended in row order and duplicates are kept. Query errors are passed on
			// to the caller as a JSONException.
			while(ds.next()){
				domains.put(ds.getAsString("domain"));
			}
		}catch(Exception e){
			throw new JSONException(e);
			
		}finally{
			// The data set is closed before the connection it came from, and errors on close are
			// ignored.
			try{
				if(ds!=null)
				ds.close();
				
				if(conn!=null)
				conn.close();
			}catch(Exception e){
				
			}
		}
		return domains;
	}
	
	/**
	 * Get the Site details of a Site ID.
	 * @param requestJSON
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getSitesDetailsOfSiteId(JSONObject requestJSON) throws JSONException{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Sites"));
		int binaryType = requestJSON.getInt("site_type");
		// These are the same joins as getSitesForSiteId, but they select the group or domain name
		// and ID plus the site type.
		switch(binaryType)
		{
			case 2:   
						     sq.addJoin(new Join("Sites", "WebDomainGroup", new String[] { "SITE_ID" }, new String[] { "GROUP_ID" }, Join.INNER_JOIN));
						     sq.addJoin(new Join("WebDomainGroup", "WebDomainGroupMapping", new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, Join.INNER_JOIN));
						     sq.addJoin(new Join("WebDomainGroupMapping", "WebDomains", new String[] { "WEB_DOMAIN_ID" }, new String[] { "WEB_DOMAIN_ID" }, Join.INNER_JOIN));
						     sq.addSelectColumn(new Column("WebDomainGroup", "GROUP_NAME", "name"));
						     sq.addSelectColumn(new Column("WebDomainGroup", "GROUP_ID", "id"));
						     sq.addSelectColumn(new Column("Sites", "SITE_TYPE", "type"));
							 break;
			case 1:    
										 sq.addJoin(new Join("Sites", "WebDomains", new String[] { "SITE_ID" }, new String[] { "WEB_DOMAIN_ID" }, Join.INNER_JOIN));
								         sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_NAME", "name"));
								         sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_ID", "id"));
								         sq.addSelectColumn(new Column("Sites", "SITE_TYPE", "type"));
								         break;
		}
		sq.setCriteria(new Criteria(new Column("Sites", "SITE_ID"), requestJSON.get("site_id"), QueryConstants.EQUAL));
		Connection conn = null;
		RelationalAPI rapi = RelationalAPI.getInstance();
		DataSet ds = null;
		JSONObject siteDetailsJSON = new JSONObject();
		try{
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			// Only the first row is used. A group yields one row per mapped domain, and a group
			// with no mapped domains yields no row, so the object stays empty.
			if(ds.next()){
				siteDetailsJSON.put("type", ds.getValue("type"));
				siteDetailsJSON.put("id", ds.getValue("id"));
				siteDetailsJSON.put("value", ds.getValue("name"));
			}
		}catch(Exception e){
			throw new JSONException(e);
			
		}finally{
			try{
				if(ds!=null)
				ds.close();
				
				if(conn!=null)
				conn.close();
			}catch(Exception e){
				
			}
		}
		return siteDetailsJSON;
	}
	
	public JSONArray getAllSiteIdsFromTable(JSONObject requestJSON) throws Exception{
		
		JSONArray siteIds = new JSONArray();
		Set siteIdSet = new HashSet();
		// table_name is required. column_name defaults to SITE_ID and names the column whose value
		// is looked up in Sites.
		String tableName = requestJSON.getString("table_name");
		String columnName = requestJSON.optString("column_name", "SITE_ID");
		// The criteria travels inside the JSON as a Criteria object, not as text.
		Criteria cr = (Criteria) requestJSON.opt("criteria");
		SelectQuery sq =  new SelectQueryImpl(Table.getTable(tableName));
		sq.addSelectColumn(new Column(tableName,"*"));
		sq.setCriteria(cr);
		DataObject dataObject = DataAccess.get(sq);
		
		JSONArray siteGroupIDs = new JSONArray();
		if(dataObject!=null && !dataObject.isEmpty()){
			Iterator siteIdItr = dataObject.getRows(tableName);
			while(siteIdItr.hasNext()){
				Row rw = (Row)siteIdItr.next();
				// Type 1 keeps the row's site ID, and type 2 expands the group into its mapped web
				// domain IDs. Other types are skipped.
				int type = (int) DBUtil.getValueFromDB("Sites", "SITE_ID", rw.get(columnName), "SITE_TYPE");
				if(type == 1){
					// The ID added is read from the column that column_name names.
					siteIdSet.add((Long)rw.get(columnName));
				}else if(type == 2){
					// collect the domains mapped to this group
					Iterator siteItr = DBUtil.getRowsFromDB("WebDomainGroupMapping", "GROUP_ID", rw.get(columnName));
					siteGroupIDs.put((Long)rw.get(columnName));
					while(siteItr.hasNext()){
						Row row = (Row)siteItr.next();
						// The set drops domain IDs that are shared by several groups or also
						// listed directly.
						siteIdSet.add((Long)row.get("WEB_DOMAIN_ID"));
					}
				}
			}
		}
		
		// The key is written back even when the array is empty.
		requestJSON.put("site_group_ids", siteGroupIDs);
		// The result follows HashSet iteration order, so callers get no defined order.
		siteIds = new JSONArray(siteIdSet.toArray());
		return siteIds;
	}
}
