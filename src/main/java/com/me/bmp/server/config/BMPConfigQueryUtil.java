package com.me.bmp.server.config;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds the queries that read one configuration of a collection: the ConfigData row, its
 * ConfigDataItem rows and the payload rows of the config id, so that the form bean, the payload
 * handlers and the payload transformers find every table they read in the one DataObject.
 */
public class BMPConfigQueryUtil {

    /**
     * ConfigData left-joined to its items and to the payload tables of configID. Callers add the
     * criteria (on ConfigData.CONFIG_DATA_ID or ConfigDataItem.CONFIG_DATA_ITEM_ID) and the select
     * columns. A config id with one payload table (ConfigRetriever.tablemapper) gets that table,
     * linked by CONFIG_DATA_ITEM_ID; an unmapped id gets only ConfigData and ConfigDataItem.
     */
    public static SelectQuery getConfigDataQuery(int configID) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        switch (configID) {
            case 64100:
                // Router rows are keyed by the item id; the handler reads the domain and group
                // names from the same DataObject.
                addItemJoin(query, "Router", "ROUTER_ID");
                query.addJoin(new Join("Router", "RouterUrlDomainDetails", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("RouterUrlDomainDetails", "WebDomains", new String[]{"WEBDOMAIN_ID"}, new String[]{"WEB_DOMAIN_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("Router", "RouterGroupDomainDetails", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("RouterGroupDomainDetails", "WebDomainGroup", new String[]{"WEBDOMAIN_GROUP_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("WebDomainGroup", "WebDomainGroupMapping", new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("Router", "RouterGlobalSettings", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, Join.LEFT_JOIN));
                break;
            case 64101:
                // JRMCollection is keyed by the ConfigData id, the rule rows by the item id.
                query.addJoin(new Join("ConfigData", "JRMCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"JRM_COLLECTION_ID"}, Join.LEFT_JOIN));
                addItemJoin(query, "JRMConfigDataItems", "JRM_CONFIG_DATA_ITEM_ID");
                addItemJoin(query, "JRMForUrlDomains", "JRM_COLLECTION_ID");
                addItemJoin(query, "JRMForGroupDomains", "JRM_COLLECTION_ID");
                query.addJoin(new Join("JRMForGroupDomains", "WebDomainGroup", new String[]{"WEBDOMAIN_GROUP_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("WebDomainGroup", "WebDomainGroupMapping", new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
                addItemJoin(query, "JRMForCertDomains", "JRM_COLLECTION_ID");
                break;
            case 64125:
            case 64126:
            case 64127:
                // The item points at its add-on, and the add-on's rows hang off the add-on id.
                addItemJoin(query, "AddOnConfigDataItemRel", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("AddOnConfigDataItemRel", "AddOnManagement", new String[]{"ADD_ON_MANAGEMENT_ID"}, new String[]{"ADD_ON_MANAGEMENT_ID"}, Join.LEFT_JOIN));
                addAddOnJoin(query, "AddOnManagementBinaries");
                addAddOnJoin(query, "ConfiguredAddOnPermissions");
                addAddOnJoin(query, "ConfigPerAppAddOnSitePermissions");
                addAddOnJoin(query, "AddOnManagementIEPolicies");
                addAddOnJoin(query, "AddOnManagementChromePolicies");
                addAddOnJoin(query, "AddOnManagementFirefoxPolicies");
                break;
            case 64150:
                addItemJoin(query, "DefaultSmartScreenConfigDataItemRelation", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("DefaultSmartScreenConfigDataItemRelation", "DefaultSmartScreen", new String[]{"DEFAULT_SMART_SCREEN_ID"}, new String[]{"DEFAULT_SMART_SCREEN_ID"}, Join.LEFT_JOIN));
                break;
            case 64210:
                addItemJoin(query, "WebSandBoxingConfigRel", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("WebSandBoxingConfigRel", "WebSandBoxingSiteRelation", new String[]{"WEB_SANDBOXING_ID"}, new String[]{"WEB_SANDBOXING_ID"}, Join.LEFT_JOIN));
                break;
            case 64800:
                addItemJoin(query, "DownloadAccessConfigRel", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("DownloadAccessConfigRel", "DownloadAccessSiteRelation", new String[]{"DOWNLOAD_ACCESS_ID"}, new String[]{"DOWNLOAD_ACCESS_ID"}, Join.LEFT_JOIN));
                break;
            case 64600:
                // Every bookmark entry (folder or domain) of the item has a BookmarkDetails row;
                // through it come the entry's site, its web domain and a folder's members.
                addItemJoin(query, "BookmarkConfigurations", "CONFIG_DATA_ITEM_ID");
                addItemJoin(query, "BookmarkDetails", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("BookmarkDetails", "Sites", new String[]{"SITE_ID"}, new String[]{"SITE_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("Sites", "WebDomains", new String[]{"SITE_ID"}, new String[]{"WEB_DOMAIN_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join("Sites", "WebDomainGroupMapping", new String[]{"SITE_ID"}, new String[]{"GROUP_ID"}, Join.LEFT_JOIN));
                break;
            case 64051:
                // One IEZoneConfigurationDataId row per zone; the zone's settings row is keyed by
                // its ZONE_CONFIG_DATA_ITEM_ID.
                addItemJoin(query, "IEZoneConfigurationDataId", "CONFIG_DATA_ITEM_ID");
                query.addJoin(new Join("IEZoneConfigurationDataId", "IEZoneConfigurationSettings", new String[]{"ZONE_CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
                break;
            default:
                ConfigRetriever.getInstance();
                String tableName = (String) ConfigRetriever.tablemapper.get(Integer.valueOf(configID));
                if (tableName != null) {
                    addItemJoin(query, tableName, "CONFIG_DATA_ITEM_ID");
                }
                break;
        }
        return query;
    }

    private static void addItemJoin(SelectQuery query, String tableName, String itemColumn) {
        query.addJoin(new Join("ConfigDataItem", tableName, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{itemColumn}, Join.LEFT_JOIN));
    }

    private static void addAddOnJoin(SelectQuery query, String tableName) {
        query.addJoin(new Join("AddOnManagement", tableName, new String[]{"ADD_ON_MANAGEMENT_ID"}, new String[]{"ADD_ON_MANAGEMENT_ID"}, Join.LEFT_JOIN));
    }
}
