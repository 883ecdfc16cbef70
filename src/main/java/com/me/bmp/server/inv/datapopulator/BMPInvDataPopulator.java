/*
 * Turns a browser inventory report, sent as JSON for one managed resource, into rows of the
 * inventory tables and writes them through the persistence layer. initializeDO loads the stored
 * rows of the resource into the static finaldo and starts an empty static newdo. The addOrUpdate
 * methods then look up catalog entries: browsers, version groups, plugins, extensions, web domains
 * and native hosts. When an entry is missing, its id comes from a Binaries or Sites row added at
 * once, while many entry rows and the per-resource relation rows are queued in newdo. finalizedo
 * returns the difference between finaldo and newdo. The remaining methods read stored rows back as
 * DataObjects, JSON strings or a JSONArray, and updateInvStatus records scan progress per
 * resource.
 */
package com.me.bmp.server.inv.datapopulator;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.constants.BMPTableConstants;
import com.me.bmp.server.inv.util.JsonDataPopulator;
import com.me.bmp.server.inv.util.JsonTableMapper;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared static state ties the methods together. finaldo and newdo are static, so every instance,
 * including the one from getInstance, works on the same pair. Methods that call newdo.addRow need
 * initializeDO to have run first, because nothing else in this class assigns newdo.
 */
public class BMPInvDataPopulator
{
  private Logger logger;
  public static BMPInvDataPopulator bmpInvDataPopulator; 
  /**
   * finaldo starts as the stored rows of the resource, merged in initializeDO, and is then
   * replaced by a diff. It stays null until initializeDO runs.
   */
  public static DataObject finaldo;
  /**
   * Holds the rows built from the current report. The addOrUpdate methods also search it with
   * Criteria, so one report does not queue the same catalog entry or relation twice.
   */
  public static DataObject newdo;
  /**
   * Fully qualified names of JsonTableMapper implementations. populate instantiates the named
   * class by reflection, so a renamed mapper class fails there with ClassNotFoundException rather
   * than at compile time.
   */
  public final String installedBrowserImpl = "com.me.bmp.server.inv.util.InstalledBrowserMapper";
  public final String pluginDetailsImpl = "com.me.bmp.server.inv.util.PluginDetailsMapper";
  public final String pluginVersionImpl = "com.me.bmp.server.inv.util.PluginVersionMapper";
  public final String pluginClsImpl = "com.me.bmp.server.inv.util.PluginClsGroupMapper";
  public final String pluginMimeTypeImpl = "com.me.bmp.server.inv.util.PluginMimeTypeMapper";
  public final String webdomains = "com.me.bmp.server.inv.util.WebDomainMapper";
  public final String resourceToWebDomain = "com.me.bmp.server.inv.util.WebDomainToResourceMapper";
  public final String webDomainToPlugin = "com.me.bmp.server.inv.util.WebDomainToPluginMimeMapper";
  public final String extensions = "com.me.bmp.server.inv.util.ExtensionMapper";
  public final String extensionDetails = "com.me.bmp.server.inv.util.InstalledExtensions";
  public final String extensionToResource = "com.me.bmp.server.inv.util.ExtensionToResourceMapper";
  public final String extensionToResourceDetails = "com.me.bmp.server.inv.util.ExtensionToResourceDetailsMapper";
  public final String chromePrivacySettings = "com.me.bmp.server.inv.util.ChromePrivacySettingsMapper";
  public final String chromeContentSettings = "com.me.bmp.server.inv.util.ChromeContentSettingsMapper";
  /**
   * Customer of the resource being processed, set through setCustomerID from initializeDO. Lookups
   * for installed browsers, plugins, web domains and extensions put it into their criteria or
   * JSON. It is null until it is set.
   */
  Long customerID;
  
  public BMPInvDataPopulator()
  {
    this.logger = Logger.getLogger("BMPInventoryLogger");
    this.customerID = null;
  }

  /**
   * Returns the one lazily created instance. addOrUpdateBrowserDetails and
   * addOrUpdateExtensionDetailsForBrowser route some calls through it rather than through this.
   */
  public static BMPInvDataPopulator getInstance() {
    if (bmpInvDataPopulator == null) {
      bmpInvDataPopulator = new BMPInvDataPopulator();
    }
    return bmpInvDataPopulator;
  }

  /**
   * The argument is a resource id. The customer id is resolved from it through CustomerInfoUtil
   * and kept in customerID for the later lookups.
   */
  public void setCustomerID(Long resourceId) {
	  customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
  }

  /**
   * Must run before any method that queues rows in newdo. It reads RESOURCE_ID from the report,
   * fixes the customer and builds fresh finaldo and newdo objects. It then merges into finaldo the
   * stored rows of each section the report carries.
   */
  public void initializeDO(JSONObject json) throws Exception
  {
      Iterator iter;
      DataObject temp;
	try {
		// A missing or non-numeric RESOURCE_ID makes getLong throw before either DataObject is
		// rebuilt, so the previous finaldo and newdo stay in place. The catch below logs only the
		// cause and rethrows.
		Long resourceId= json.getLong("RESOURCE_ID");
		setCustomerID(resourceId);
		this.newdo = BSPUtil.getPersistence().constructDataObject();
		finaldo = BSPUtil.getPersistence().constructDataObject();
	
		  for (iter = json.keys(); iter.hasNext(); )
		{
		  String keyname = (String)iter.next();
		  // Keys are matched by substring, so any key containing BrowserInventory takes this
		  // branch. getAvailableBrowsersInInventoryResponse, however, reads the exact key
		  // BrowserInventory and throws JSONException when only a longer key is present.
		  if(keyname.contains("BrowserInventory"))
		  { 
			  temp = getAllDataForResource(resourceId);
			  this.finaldo.merge(temp);
			  JSONObject requestJSON = new JSONObject();
			  requestJSON.put("resource_id", resourceId);
			  // The browser bit flags go into requestJSON so that
			  // getAllExtensionDetailsForResource fetches the stored settings rows only when flag
			  // 1 is set.
			  requestJSON.put("browser_type",getAvailableBrowsersInInventoryResponse(json));
			  temp = getAllExtensionDetailsForResource(requestJSON);
			  this.finaldo.merge(temp);
		  }
		  else if(keyname.contains("Inetcpl")){
				  // Returns null when a query fails, hence the null check. Only the zone rows of
				  // the first stored user of the resource are loaded.
				  temp = getAllZoneDataForUser(resourceId);
				  if(temp != null){
					  this.finaldo.merge(temp);
				  }
		  }
	
	
		}
		// At this point newdo is still the empty object built above. The diff of finaldo against
		// it is what update receives, and finaldo is replaced by that diff result.
		this.finaldo = this.finaldo.diff(this.newdo);
		BSPUtil.getPersistence().update(this.finaldo);
		}
		catch(Exception e)
		{
			this.logger.log(Level.SEVERE, "Exception while intializing DataObject \n\n"+e.getCause());
			throw e;
		}
	
}
  
  /* This will give us the browsers that are sent in the inventory response as bit flags in an int (chrome 1, firefox 2, IE 4);*/
  private int getAvailableBrowsersInInventoryResponse(JSONObject jsonObject) throws JSONException {
	  // Needs a BrowserInventory object holding a Browser array. An entry whose ApplicationName
	  // matches none of the three names leaves the flags unchanged, and an empty array gives 0.
	  JSONObject jsonObject1 = jsonObject.getJSONObject("BrowserInventory");
	  JSONArray browsers = jsonObject1.getJSONArray("Browser");
	  int browserType = 0 ;
	  JSONObject temp1;
	  String name;
	  for(int i =0;i<browsers.length();i++){
		  temp1 = browsers.getJSONObject(i);
		  name = temp1.getString("ApplicationName");
		  if(name.equalsIgnoreCase("chrome.exe")){
			  // Each entry sets its flag, so chrome.exe plus iexplore.exe gives 1 | 4 = 5.
			  browserType |=1;
		  }
		  else if(name.equalsIgnoreCase("firefox.exe")){
			  browserType |=2;
		  }
		  else if(name.equalsIgnoreCase("iexplore.exe")){
			  browserType |=4;
		  }
	  }
	  return browserType;
  }

  /**
   * Builds one row from data. A new mapper instance is created by reflection from className on
   * every call, and JsonDataPopulator fills the row through it. The row is only returned; each
   * caller decides whether it is queued in newdo or written at once.
   */
  public Row populate(String className, JSONObject data)
    throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException
  {
    JsonTableMapper jm = (JsonTableMapper)Class.forName(className).newInstance();
    return JsonDataPopulator.populate(jm, data);
  }

  /**
   * Returns the difference between finaldo and newdo, or null when finaldo is null or the diff
   * throws. The array only holds the three objects, and just its last slot is returned.
   */
  public static DataObject finalizedo()
  {
    DataObject[] s = new DataObject[3];
    try
    {
      s[0] = finaldo;
      s[1] = newdo;
      s[2] = finaldo.diff(newdo);
      return s[2]; }
    catch (Exception e) {
    }
    return null;
  }

  /**
   * Builds an InstalledBrowsers row from the report fields with CUSTOMER_ID fixed at 1, and adds
   * it straight to the database through the given DataObject. Failures are not passed to the
   * caller.
   */
  private void updateInstalledBrowser(DataObject applcationDo, JSONObject bd)
  {
    try {
      Row ApplicationRow = new Row("InstalledBrowsers");
      ApplicationRow.set("APPLICATION_NAME", bd.getString("ApplicationName"));
      ApplicationRow.set("APPLICATION_VERSION", bd.getString("ProductVersion"));
      ApplicationRow.set("BSP_APPLICATION_VERSION", bd.getString("ProductVersion"));
      ApplicationRow.set("UNINSTALL_STRING", bd.optString("ApplicationName","--"));
      ApplicationRow.set("CUSTOMER_ID", 1L);
      applcationDo.addRow(ApplicationRow);
      BSPUtil.getPersistence().add(applcationDo);
    }
    catch (Exception e) {
    }
  }

/**
 * Looks up InstalledBrowsers rows that match the browser version group id, the full ProductVersion
 * string and customerId. addOrUpdateBrowserDetails puts all three into bd before calling. A
 * missing key makes bd.get throw JSONException, and an empty result marks a new build.
 */
private DataObject getBrowserAppId(JSONObject bd) throws JSONException, DataAccessException
{
      final SelectQuery sq1 = new SelectQueryImpl(new Table("InstalledBrowsers"));
      final Criteria cr1 = new Criteria(Column.getColumn("InstalledBrowsers", "BROWSER_GROUP_ID"), bd.get("browser_version_id"), 0).and(new Criteria(Column.getColumn("InstalledBrowsers", "APPLICATION_VERSION"), bd.getString("ProductVersion"), 0).and(new Criteria(Column.getColumn("InstalledBrowsers", "CUSTOMER_ID"), bd.get("customerId"), 0)));
      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("InstalledBrowsers", "*"));
      DataObject dataObject1 = BSPUtil.getPersistence().get(sq1);
      return dataObject1;
  }
  
/**
 * Looks up the ExtensionGroups rows whose ID equals appId, which is the extension's Id from the
 * report. addOrUpdateExtension treats an empty result as a new extension.
 */
private DataObject getExtensionAppId(Object appId) throws JSONException, DataAccessException
{
      final SelectQuery sq1 = new SelectQueryImpl(new Table("ExtensionGroups"));
      final Criteria cr1 = new Criteria(Column.getColumn("ExtensionGroups", "ID"), appId, 0);
      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("ExtensionGroups", "*"));
      DataObject dataObject1 = BSPUtil.getPersistence().get(sq1);
      return dataObject1;
  }

/**
 * When extension_group_id holds a UniqueValueHolder, no query runs and an empty DataObject is
 * returned. Otherwise ExtensionDetails is matched on the report's Id and Version. bd.get throws
 * JSONException when extension_group_id is absent, so addOrUpdateExtension must run first.
 */
private DataObject getExtensionId(JSONObject bd) throws JSONException, DataAccessException
  {
	final Criteria cr1;
    DataObject dataobject1 = DataAccess.constructDataObject();

    if (!(bd.get("extension_group_id") instanceof UniqueValueHolder))
    {
      SelectQuery sq1 = new SelectQueryImpl(new Table("ExtensionDetails"));
       cr1 = new Criteria(Column.getColumn("ExtensionDetails", "ID"), bd.get("Id"), 0).and(new Criteria(Column.getColumn("ExtensionDetails", "VERSION"), bd.getString("Version"), 0));

      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("ExtensionDetails", "*"));
      dataobject1 = BSPUtil.getPersistence().get(sq1);
    }

    return dataobject1;
  }

  /**
   * Returns the WEB_DOMAIN_ID of the first WebDomains row with this domain name and the current
   * customerID, or -1 when the lookup throws. addOrUpdateDomainDetail takes -1 as the sign of a
   * new domain.
   */
  private Long getWebDomainId(JSONObject bd) { SelectQuery sq1 = null;
    Object dataObject1 = null;
    try {
      sq1 = new SelectQueryImpl(new Table("WebDomains"));
      final Criteria cr1 = new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_NAME"), bd.getString("Domain"), 0).and(new Criteria(Column.getColumn("WebDomains", "CUSTOMER_ID"), this.customerID, 0));
      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("WebDomains", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
      return (Long)((DataObject)dataObject1).getFirstValue("WebDomains", "WEB_DOMAIN_ID");
    } catch (Exception e) {
    }
    return -1L;
  }

/**
 * Fetches the stored ResourceToWebDomains rows for the domain and resource held in the given row.
 * The return in finally hands back null when the query throws, and addOrUpdateDomainDetail checks
 * for that.
 */
@SuppressWarnings("finally")
private DataObject getResWebDomainId(Row reswebdomain)
  {
	final Criteria cr1;
    DataObject dataObject1 = null;
    try {
      final SelectQuery sq1 = new SelectQueryImpl(new Table("ResourceToWebDomains"));
       cr1 = new Criteria(Column.getColumn("ResourceToWebDomains", "WEB_DOMAIN_ID"), reswebdomain.get("WEB_DOMAIN_ID"), 0).and(new Criteria(Column.getColumn("ResourceToWebDomains", "MANAGED_RESOURCE_ID"), reswebdomain.get("MANAGED_RESOURCE_ID"), 0));

      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("ResourceToWebDomains", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
    }
    catch (Exception e) {
    }
    finally {
      return dataObject1;
    }
  }

  /**
   * Same pattern for PluginsToWebDomains, keyed by domain id and mime type. It returns
   * PLUG_TO_WEBDOMAIN_ID, or -1 when the lookup throws.
   */
  private Long getPluginWebDomainId(Row pluginweb) { SelectQuery sq1 = null;
    Object dataObject1 = null;
    try {
      sq1 = new SelectQueryImpl(new Table("PluginsToWebDomains"));
      final Criteria cr1 = new Criteria(Column.getColumn("PluginsToWebDomains", "WEB_DOMAIN_ID"), pluginweb.get("WEB_DOMAIN_ID"), 0).and(new Criteria(Column.getColumn("PluginsToWebDomains", "MIME_TYPE"), pluginweb.get("MIME_TYPE"), 0));
      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("PluginsToWebDomains", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
      return (Long)((DataObject)dataObject1).getFirstValue("PluginsToWebDomains", "PLUG_TO_WEBDOMAIN_ID");
    } catch (Exception e) {
    }
    return -1L;
  }

/**
 * Fetches the ResourceToBrowserRel rows for one browser build on one resource, or null when the
 * query throws.
 */
@SuppressWarnings("finally")
private DataObject getResBrowserAppId(Object browserid, Long resourceId)
  {
	final Criteria cr1;
    DataObject dataObject1 = null;
    try {
      final SelectQuery sq1 = new SelectQueryImpl(new Table("ResourceToBrowserRel"));
       cr1 = new Criteria(Column.getColumn("ResourceToBrowserRel", "APPLICATION_ID"), browserid, 0).and(new Criteria(Column.getColumn("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"), resourceId, 0));

      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("ResourceToBrowserRel", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
    }
    catch (Exception e) {
    }
    finally {
      return dataObject1;
    }
  }

  /**
   * Fetches the ResourceToPluginRel rows that link one resource to one PluginDetails entry.
   * updatePlugininResource reads the first row as the stored relation; a null or empty result
   * makes it build a new relation.
   */
  @SuppressWarnings("finally")
private DataObject getResourcePluginId(Long resourceId, Object pluginId)
  {
	final Criteria cr1; 
	DataObject dataObject1 = null;
    try {
      final SelectQuery sq1 = new SelectQueryImpl(new Table("ResourceToPluginRel"));
       cr1 = new Criteria(Column.getColumn("ResourceToPluginRel", "MANAGED_RESOURCE_ID"), resourceId, 0).and(new Criteria(Column.getColumn("ResourceToPluginRel", "INSTALLED_PLUGIN_ID"), pluginId, 0));
      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("ResourceToPluginRel", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
    }
    catch (Exception e) {
    }
    finally {
      return dataObject1;
    }
  }
  
/**
 * Returns the BROWSER_PLUGIN_REL_ID of the stored pairing of a browser build and a plugin, or -1
 * when the lookup throws. updateBrowserPlugins queues a new pairing on -1.
 */
private Long getBrowserPluginId(Object browserId, Object pluginId) 
  {
	final Criteria cr1;
    DataObject dataObject1 = null;
    try {
      final SelectQuery sq1 = new SelectQueryImpl(new Table("BrowserPluginRel"));
       cr1 = new Criteria(Column.getColumn("BrowserPluginRel", "APPLICATION_ID"), browserId, 0).and(new Criteria(Column.getColumn("BrowserPluginRel", "INSTALLED_PLUGIN_ID"), pluginId, 0));

      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("BrowserPluginRel", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
      return (Long)((DataObject)dataObject1).getFirstValue("BrowserPluginRel", "BROWSER_PLUGIN_REL_ID");
    }
    catch (Exception e) {
    }
    return -1L;
  }

/**
 * Loads, in one query, the stored PluginToMimeType rows of one plugin whose MIME_TYPE is in the
 * given list. Callers then test each type against this set in memory and treat a null result as no
 * stored types.
 */
@SuppressWarnings("finally")
private DataObject getPluginMimeId(List mimetypes,Object pluginId)
  {
	final Criteria cr1;
    DataObject dataObject1 = null;
    try {
      final SelectQuery sq1 = new SelectQueryImpl(new Table("PluginToMimeType"));
       cr1 = new Criteria(Column.getColumn("PluginToMimeType", "MIME_TYPE"),(Object[])mimetypes.toArray(), 8,true).and(new Criteria(Column.getColumn("PluginToMimeType", "INSTALLED_PLUGIN_ID"), pluginId, 0));

      sq1.setCriteria(cr1);
      sq1.addSelectColumn(Column.getColumn("PluginToMimeType", "*"));
      dataObject1 = BSPUtil.getPersistence().get(sq1);
    }
    catch (Exception e) {
    }
    finally {
      return dataObject1;
    }
  }
  
  /**
   * Collects the stored browser rows of a resource that initializeDO merges into finaldo. These
   * are the resource-to-browser relations, their plugin and plugin mime relations, the default
   * browser rows and the native host relations.
   */
  public DataObject getAllDataForResource(Long resourceId) throws DataAccessException
  {
    Criteria cr = new Criteria(Column.getColumn("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"), resourceId, 0);
    SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToBrowserRel"));
    sq.addSelectColumn(Column.getColumn("ResourceToBrowserRel", "*"));
    sq.setCriteria(cr);
    DataObject existing = BSPUtil.getPersistence().get(sq);

    // The same query object is reused after the first get. The second get therefore returns
    // ResourceToBrowserRel again, together with the joined plugin relation and mime relation rows,
    // and merge combines the two results.
    sq.addJoin(new Join("ResourceToBrowserRel", "ResourceToBrowserPluginRel", new String[] { "RES_BROWSER_ID" }, new String[] { "RES_BROWSER_ID" }, 1));

    sq.addSelectColumn(Column.getColumn("ResourceToBrowserPluginRel", "*"));
    sq.addJoin(new Join("ResourceToBrowserPluginRel", "ResourceToBrowserPluginMimeRel", new String[] { "RES_TO_BROWS_PLUGIN_REL_ID" }, new String[] { "RES_TO_BROWS_PLUGIN_REL_ID" }, 1));

    sq.addSelectColumn(new Column("ResourceToBrowserPluginMimeRel", "*"));
    existing.merge(BSPUtil.getPersistence().get(sq));
    existing.merge(DataAccess.get("DefaultBrowserInResource",new Criteria(new Column("DefaultBrowserInResource", "MANAGED_RESOURCE_ID"), resourceId, 0)));
    final SelectQuery sq2 = new SelectQueryImpl(Table.getTable("ResourceToNativeHosts"));
    final Criteria cr1 = new Criteria(Column.getColumn("ResourceToNativeHosts", "MANAGED_RESOURCE_ID"), resourceId, 0);
    sq2.addSelectColumn(Column.getColumn("ResourceToNativeHosts", "*"));
    sq2.setCriteria(cr1);
    existing.merge(BSPUtil.getPersistence().get(sq2));
    
    return existing;
  }

  /**
   * Reads resource_id and the browser flags from jsonObject. The joins to ExtensionDetails and
   * ExtensionGroups take part in the query, but only ResourceToExtensions columns are selected, so
   * only those rows come back.
   */
  public DataObject getAllExtensionDetailsForResource(JSONObject jsonObject) throws DataAccessException, JSONException
  {
	Long resourceId = jsonObject.getLong("resource_id");
    Criteria cr = new Criteria(Column.getColumn("ResourceToExtensions", "MANAGED_RESOURCE_ID"), resourceId, 0);
    SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
    sq.addJoin(new Join("ResourceToExtensions", "ExtensionDetails", new String[] { "EXTENSION_ID" }, new String[] { "EXTENSION_ID" }, 2));
    sq.addJoin(new Join("ExtensionDetails", "ExtensionGroups", new String[] { "ID" }, new String[] { "ID" }, 2));
    sq.addSelectColumn(Column.getColumn("ResourceToExtensions", "*"));
    sq.setCriteria(cr);
    DataObject existing = BSPUtil.getPersistence().get(sq);
    //Block to fetch the chrome details only if chrome is installed in the system;
    if((jsonObject.optInt("browser_type",1) & 1 ) == 1){
    	// browser_type defaults to 1 when absent, so the settings are fetched in that case too.
    	// With flags 5, 5 & 1 is 1 and they are fetched; with flags 6, 6 & 1 is 0 and they are
    	// skipped.
    	existing.merge(getChromeSettingsDO(resourceId));
    }
    return existing;
  }
  /**
   * Merges the stored content restriction rows and privacy restriction rows of one resource into a
   * new DataObject. Either part may be empty.
   */
  public DataObject getChromeSettingsDO(Long resourceId) throws DataAccessException{
	  Criteria cr =null;
	  DataObject dataObject = DataAccess.constructDataObject();
	  SelectQuery sq1 = new SelectQueryImpl(Table.getTable("InvChromeContentRestrict"));
	  cr = new Criteria(Column.getColumn("InvChromeContentRestrict", "MANAGED_RESOURCE_ID"), resourceId,0);           
      sq1.addSelectColumn(Column.getColumn("InvChromeContentRestrict", "*"));
      sq1.setCriteria(cr);
      dataObject.merge(BSPUtil.getPersistence().get(sq1));
      SelectQuery sq = new SelectQueryImpl(Table.getTable("InvChromePrivacyRestrict")); 
      sq.addSelectColumn(Column.getColumn("InvChromePrivacyRestrict", "*"));
      cr = new Criteria(Column.getColumn("InvChromePrivacyRestrict", "MANAGED_RESOURCE_ID"), resourceId,0);           
      sq.setCriteria(cr);
      dataObject.merge(DataAccess.get(sq));
	  return dataObject;
  }
  

  /**
   * Returns the stored ResourceToWebDomains rows of a resource, or null when the query throws.
   */
  public DataObject getAllDomainDataForResource(Long resourceId) {
    SelectQuery sq = new SelectQueryImpl(Table.getTable(BMPTableConstants.resourcetowebdomains));
    final Criteria cr = new Criteria(Column.getColumn(BMPTableConstants.resourcetowebdomains, "MANAGED_RESOURCE_ID"), resourceId, 0);
    sq.setCriteria(cr);
    sq.addSelectColumn(Column.getColumn(BMPTableConstants.resourcetowebdomains, "*"));
    DataObject existing = null;
    try {
      existing = BSPUtil.getPersistence().get(sq);
    }
    catch (Exception e) {
    }
    return existing;
  }

  /**
   * Loads the zone rows of a resource in two steps. The first UsersInComputer row gives
   * COMPUTER_USER_ID, then one query reads the six zone tables for that id. Any exception makes it
   * return null, which initializeDO skips.
   */
  public DataObject getAllZoneDataForUser(Long resourceId)
  {
    SelectQuery sq = new SelectQueryImpl(Table.getTable("UsersInComputer"));
    Criteria cr = new Criteria(Column.getColumn("UsersInComputer", "MANAGED_RESOURCE_ID"), resourceId, 0);
    sq.setCriteria(cr);
    sq.addSelectColumn(Column.getColumn("UsersInComputer", "*"));
    DataObject existing = null;
    try {
      existing = BSPUtil.getPersistence().get(sq);
      Long userId = (Long)existing.getFirstValue("UsersInComputer", "COMPUTER_USER_ID");
      SelectQuery sq1 = new SelectQueryImpl(Table.getTable("IEActiveXZone"));
      Criteria cr1 = new Criteria(Column.getColumn("IEActiveXZone", "COMPUTER_USER_ID"), userId, 0);
      sq1.setCriteria(cr1);
      // Each zone table is joined to the one before it on COMPUTER_USER_ID, so all six are read
      // with a single query.
      sq1.addJoin(new Join("IEActiveXZone", "IEMiscellaneousZone", new String[] { "COMPUTER_USER_ID" }, new String[] { "COMPUTER_USER_ID" }, 1));
      sq1.addJoin(new Join("IEMiscellaneousZone", "IEDownloadsZone", new String[] { "COMPUTER_USER_ID" }, new String[] { "COMPUTER_USER_ID" }, 1));
      sq1.addJoin(new Join("IEDownloadsZone", "IEUserAuthenticationZone", new String[] { "COMPUTER_USER_ID" }, new String[] { "COMPUTER_USER_ID" }, 1));
      sq1.addJoin(new Join("IEUserAuthenticationZone", "IEScriptingZone", new String[] { "COMPUTER_USER_ID" }, new String[] { "COMPUTER_USER_ID" }, 1));
      sq1.addJoin(new Join("IEScriptingZone", "IEDotNETFrameworkZone", new String[] { "COMPUTER_USER_ID" }, new String[] { "COMPUTER_USER_ID" }, 1));
      sq1.addSelectColumn(Column.getColumn("IEActiveXZone", "*"));
      sq1.addSelectColumn(Column.getColumn("IEMiscellaneousZone", "*"));
      sq1.addSelectColumn(Column.getColumn("IEDownloadsZone", "*"));
      sq1.addSelectColumn(Column.getColumn("IEUserAuthenticationZone", "*"));
      sq1.addSelectColumn(Column.getColumn("IEScriptingZone", "*"));
      sq1.addSelectColumn(Column.getColumn("IEDotNETFrameworkZone", "*"));
      DataObject existingZone = BSPUtil.getPersistence().get(sq1);
      return existingZone;
    } catch (Exception e) {
    }return null;
  }
  
  /**
   * Adds one Binaries row at once, with binary_type taken from json or 1, and writes the generated
   * BINARY_ID back into json as binary_id. Callers use that id as the key of a new catalog row.
   * Each call overwrites binary_id, so it must be read before the next call.
   */
  public void addNewBinaries(JSONObject json) throws DataAccessException, JSONException{
	  
	  Row binaries = new Row("Binaries");
	  DataObject dO = DataAccess.constructDataObject();
	  binaries.set("BINARY_TYPE", json.optInt("binary_type",1));
	  dO.addRow(binaries);
	  DataAccess.add(dO);
	  // The id is read from the row after the add, so the value assigned on insert is what goes
	  // into json.
	  json.put("binary_id", binaries.get("BINARY_ID"));
	  
  }
  
  /**
   * Maps the report's executable name to a Browsers.BROWSER_NAME, for example firefox.exe to
   * Firefox, and stores the matching BROWSER_ID under BrowserId. Any other name is looked up
   * unchanged.
   */
  public void checkAndUpdateBrowserId(JSONObject json) throws JSONException, DataAccessException{
	 Object bid=null;
	 String name = json.getString("ApplicationName");
	 DataObject dO;
	 SelectQuery sq = new SelectQueryImpl(Table.getTable("Browsers"));
	 sq.addSelectColumn(new Column("Browsers", "BROWSER_ID"));
	 String browsername = name;
		  if(name.equalsIgnoreCase("chrome.exe")){
			  browsername =	"Chrome";
		  }
		  else if(name.equalsIgnoreCase("firefox.exe")){
			  browsername =	"Firefox";  
		  }
		  else if(name.equalsIgnoreCase("iexplore.exe")){
			  browsername = "Internet Explorer";  
		  }
	 sq.setCriteria(new Criteria(new Column("Browsers", "BROWSER_NAME"), browsername, 0));
	 dO = BSPUtil.getPersistence().get(sq);
	 bid = dO.getFirstValue("Browsers", "BROWSER_ID");
	 // When the lookup gives null, JSONObject.put removes BrowserId instead of storing it. The has
	 // check in addOrUpdateBrowserDetails detects exactly that.
	 json.put("BrowserId",bid);
  }
  
  /**
   * Keeps one BrowsersGroup row per browser and major version and stores its id under
   * browser_version_id. For ProductVersion 96.0.4664.45 the split on dots gives 96. A missing
   * group is written at once, with an id from a new Binaries row of binary_type 5.
   */
  public void checkAndUpdateBrowserVersionID(JSONObject browserDetails) throws JSONException, DataAccessException{
	  String version = browserDetails.getString("ProductVersion");
	  version = version.split("\\.")[0];
	  Criteria cr = new Criteria(new Column("BrowsersGroup", "BROWSER_ID"),browserDetails.get("BrowserId"),0).and(new Criteria(new Column("BrowsersGroup", "BROWSER_VERSION"),version,0));
	  DataObject browserVersionGroup = DataAccess.get("BrowsersGroup",cr); 
	  Row browserVersionRow = new Row("BrowsersGroup");
	  if(browserVersionGroup.isEmpty()){
		  browserDetails.put("binary_type", 5);
		  addNewBinaries(browserDetails);
		  browserVersionRow.set("BROWSER_GROUP_ID", browserDetails.get("binary_id"));
		  browserVersionRow.set("BROWSER_ID", browserDetails.get("BrowserId"));
		  browserVersionRow.set("BROWSER_VERSION", version); 
		  browserVersionGroup.addRow(browserVersionRow);
		  DataAccess.update(browserVersionGroup);
	  }
	  else{
		  // A found group is reused as stored; only its BROWSER_GROUP_ID is read below.
		  browserVersionRow = browserVersionGroup.getRow("BrowsersGroup"); 
	  }
	  browserDetails.put("browser_version_id", browserVersionRow.get("BROWSER_GROUP_ID")); 
  }
  
  /**
   * Maps a default browser name to a Browsers row by substring; for example, any name containing
   * Firefox becomes Firefox. It adds a DefaultBrowserInResource row at once rather than through
   * newdo. It returns true whether or not a browser matched, and an unknown name writes nothing.
   */
  public boolean addOrUpdateDefaultBrowser(JSONObject json) throws Exception{
	  Long resource_id = json.getLong("resource_id");
	  String browserName = json.getString("DefaultBrowser");
	  if(browserName.contains("Chrome")){
		  browserName = "Chrome";
	  }
	  else if(browserName.contains("Explorer")){
		  browserName = "Internet Explorer";
	  }
	  else if(browserName.contains("Firefox")){
		  browserName = "Firefox";
	  }
	  Long browser_id = (Long)DBUtil.getValueFromDB("Browsers", "BROWSER_NAME", browserName, "BROWSER_ID");
	  if(browser_id == null){
		  return true;
	  }
	  Row defaultBrowsersRow = new Row("DefaultBrowserInResource");
	  defaultBrowsersRow.set("MANAGED_RESOURCE_ID",resource_id);
	  defaultBrowsersRow.set("BROWSER_ID",browser_id);
	  DataObject dO = DataAccess.constructDataObject();
	  dO.addRow(defaultBrowsersRow);
	  DataAccess.add(dO);
	  return true;
  }
  
  /**
   * Handles one Browser entry of the report. It resolves the browser and its version group, reuses
   * or creates the InstalledBrowsers build for this customer, and queues the resource relation in
   * newdo. It then handles the plugins, extensions, native hosts and settings the entry carries.
   * RESOURCE_ID is required, and so is UserName for extensions and settings, because get reads
   * both strictly.
   */
  public boolean addOrUpdateBrowserDetails(JSONObject browserdetails) throws Exception {
	  	Long resourceId = browserdetails.getLong("RESOURCE_ID");
	  	checkAndUpdateBrowserId(browserdetails);
	  	// An unknown browser name ends the call here with true and nothing queued.
	  	if(!browserdetails.has("BrowserId")){
	  		return true;
	  	}
	  	// Must follow checkAndUpdateBrowserId, because the version group query uses BrowserId. It
	  	// must also precede getBrowserAppId, which matches on browser_version_id.
	  	checkAndUpdateBrowserVersionID(browserdetails);
		browserdetails.put("customerId", customerID);		
		browserdetails.put("bspBrowserVersion", browserdetails.optString("ProductVersion", ""));
		Row installedBrowser = populate(installedBrowserImpl, browserdetails);
		installedBrowser.set("CUSTOMER_ID", browserdetails.get("customerId"));
		// An existing build keeps its APPLICATION_ID and is not queued again. A new build takes
		// the id of a new Binaries row of binary_type 6 and is queued in newdo.
		DataObject dO = getBrowserAppId(browserdetails);
		if(dO!=null && !dO.isEmpty()){
			installedBrowser.set("APPLICATION_ID", dO.getFirstValue("InstalledBrowsers", "APPLICATION_ID"));
		}
		else{
			browserdetails.put("binary_type", 6); 
			addNewBinaries(browserdetails);
			installedBrowser.set("APPLICATION_ID", browserdetails.get("binary_id"));
			newdo.addRow(installedBrowser);
		}
		// The relation row is queued for every reported browser, whether stored or new. Its
		// RES_BROWSER_ID is not set here, and addOrUpdatePluginDetails tests that column before
		// pruning plugins. LAST_ACCESS_TIME is -1 when AccessTime is absent.
		Row resourceToBrowser = new Row("ResourceToBrowserRel");
		resourceToBrowser.set("APPLICATION_ID", installedBrowser.get("APPLICATION_ID"));
		resourceToBrowser.set("MANAGED_RESOURCE_ID", resourceId);
		resourceToBrowser.set("LAST_ACCESS_TIME", browserdetails.optLong("AccessTime",-1l));
		
		newdo.addRow(resourceToBrowser);
		if(browserdetails.has("Plugins")){
			JSONArray pluginDetails = browserdetails.optJSONArray("Plugins");
			//Add the plugin details in this method;
			this.addOrUpdatePluginDetails(resourceId,resourceToBrowser,pluginDetails);
		}
		if(browserdetails.has("Extensions")){
			JSONArray extensionDetailsJSON = browserdetails.optJSONArray("Extensions");
			// addOrUpdateExtensionDetailsForBrowser copies the resource, the browser id under
			// browser_type and the user name into every extension entry. requestJSON therefore
			// carries just those values and the array.
			JSONObject requestJSON = new JSONObject();
			requestJSON.put("Extensions", extensionDetailsJSON);
			requestJSON.put("RESOURCE_ID", resourceId);
			requestJSON.put("browser_type", browserdetails.get("BrowserId"));
			requestJSON.put("UserName",browserdetails.get("UserName"));
			
			addOrUpdateExtensionDetailsForBrowser(requestJSON);
		}
		if(browserdetails.has("NativeMessagingHosts")){
			this.addOrUpdateNativeHostDetails(resourceId, browserdetails.getJSONArray("NativeMessagingHosts"));
		}
		if(browserdetails.has("Settings")){
			// The Settings keys are put into a new object together with RESOURCE_ID, browser_type
			// and UserName. addOrUpdateChromeSettings then needs ContentSettings and
			// PrivacySettings in that object.
			JSONObject chromeSettings = new JSONObject();
			JSONUtil.getInstance().putAll(chromeSettings, browserdetails.getJSONObject("Settings"));
			chromeSettings.put("RESOURCE_ID", resourceId);
			chromeSettings.put("browser_type", browserdetails.get("BrowserId"));
			chromeSettings.put("UserName",browserdetails.get("UserName"));
			BMPInvDataPopulator.getInstance().addOrUpdateChromeSettings(chromeSettings);
		}
		return true; 
	}
  	/**
  	 * Adds each extension of one browser. Before handing an entry to
  	 * addOrUpdateExtensionDetailsInRes, it copies RESOURCE_ID, browser_type and UserName into it,
  	 * and it returns false as soon as that call returns false.
  	 */
  	public boolean addOrUpdateExtensionDetailsForBrowser(JSONObject extensionData) throws JSONException,
			ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {
		JSONArray extensionArray = extensionData.optJSONArray("Extensions");
		JSONObject extensionJSONObject;
		for(int i=0;i<extensionArray.length();i++){
			extensionJSONObject = extensionArray.getJSONObject(i);
			extensionJSONObject.put("RESOURCE_ID", extensionData.get("RESOURCE_ID"));
			extensionJSONObject.put("browser_type", extensionData.get("browser_type"));
			extensionJSONObject.put("UserName", extensionData.get("UserName"));
			if(!BMPInvDataPopulator.getInstance().addOrUpdateExtensionDetailsInRes(extensionJSONObject)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Finds or creates the ExtensionGroups entry for the extension's Id. A new entry gets a new
	 * Binaries id of binary_type 7 and is written at once. Its EXTENSION_GROUP_ID is put under
	 * both extension_group_id and binary_id, and is also returned.
	 */
	public Object addOrUpdateExtension(JSONObject extensionDetails) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, DataAccessException{
		DataObject extension = this.getExtensionAppId(extensionDetails.opt("Id"));
		Row extensionDetail;
		if(extension.isEmpty()){
			extensionDetail  = this.populate(this.extensions, extensionDetails);
			extensionDetails.put("binary_type", 7); 
			addNewBinaries(extensionDetails);
			extensionDetail.set("EXTENSION_GROUP_ID", extensionDetails.get("binary_id"));
			extension.addRow(extensionDetail);
			DataAccess.update(extension);
		}
		else{
			extensionDetail = extension.getFirstRow("ExtensionGroups");
		}
		extensionDetails.put("extension_group_id",extensionDetail.get("EXTENSION_GROUP_ID"));
		extensionDetails.put("binary_id",extensionDetail.get("EXTENSION_GROUP_ID"));
	    return extensionDetail.get("EXTENSION_GROUP_ID");
	}
	
	/**
	 * Normalises the name and version before the lookup. A missing ShortName becomes
	 * ExtensionName, an empty one becomes --, and an empty Version becomes --. A found
	 * ExtensionDetails row is reused; otherwise a new one is added at once, with a Binaries id of
	 * binary_type 8 and the current time as DETECTED_TIME.
	 */
	public Object addOrUpdateExtensionDetails(JSONObject extensionDetailsJSON) throws JSONException, DataAccessException, ClassNotFoundException, InstantiationException, IllegalAccessException{
			if(!extensionDetailsJSON.has("ShortName")){
				extensionDetailsJSON.put("ShortName", extensionDetailsJSON.getString("ExtensionName"));
			}
			else if(extensionDetailsJSON.getString("ShortName").isEmpty()){
				extensionDetailsJSON.put("ShortName", "--");
			}
			if(extensionDetailsJSON.getString("Version").isEmpty()){
				extensionDetailsJSON.put("Version","--");
			}
			DataObject dO = this.getExtensionId(extensionDetailsJSON);
			Row installedExtensions;
			if(dO!=null && !dO.isEmpty()){
				installedExtensions = dO.getFirstRow("ExtensionDetails");
			}
			else{
				extensionDetailsJSON.put("binary_type", 8);
				addNewBinaries(extensionDetailsJSON);
				installedExtensions = this.populate(this.extensionDetails, extensionDetailsJSON);
				installedExtensions.set("DETECTED_TIME", System.currentTimeMillis());
				installedExtensions.set("EXTENSION_ID", extensionDetailsJSON.get("binary_id"));
				dO.addRow(installedExtensions);
				DataAccess.add(dO);
			}
			extensionDetailsJSON.put("extension_id", installedExtensions.get("EXTENSION_ID"));
			return installedExtensions.get("EXTENSION_ID");
			
	}
	/**
	 * Order matters here. The group and the details entry must exist before the two mapping rows
	 * are built from the same JSON. res_to_extension must be set from the first queued row before
	 * the second row and the per-resource permissions are built.
	 */
	public boolean addOrUpdateExtensionDetailsInRes(JSONObject extensionDetailJSON) throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException{
		Long resourceId = extensionDetailJSON.getLong("RESOURCE_ID");
		extensionDetailJSON.put("customer_id", customerID);
		// getInt turns whatever number browser_type holds into an int before the mappers see it; a
		// non-numeric value throws JSONException.
		extensionDetailJSON.put("browser_type", extensionDetailJSON.getInt("browser_type"));
		this.addOrUpdateExtension(extensionDetailJSON);
		extensionDetailJSON.put("resource_id", resourceId);
		this.addOrUpdateExtensionDetails(extensionDetailJSON);
		Row resourceToExt = this.populate(this.extensionToResource, extensionDetailJSON);
		newdo.addRow(resourceToExt);
		// RES_TO_EXTN_ID is read from a row that is only queued in newdo and not yet written.
		extensionDetailJSON.put("res_to_extension", resourceToExt.get("RES_TO_EXTN_ID"));
		Row resourceToExtension = this.populate(this.extensionToResourceDetails, extensionDetailJSON);
		newdo.addRow(resourceToExtension);
		this.updateExtensionPermission(extensionDetailJSON);
		this.updateExtensionPermissionInRes(extensionDetailJSON);
		return true;
		
	}
  /**
   * Records which catalogued permissions each extension group has been seen with. Every
   * ExtensionPermissions row is loaded once, and each reported permission string is matched
   * against them. A DetectedExtensionPermission row is built only for a known permission the group
   * does not yet have. The new rows are written together by one add at the end rather than queued.
   */
  public void updateExtensionPermission(JSONObject extensionDetailJSON)throws JSONException{
	    try
	    {
	      SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionPermissions"));
	      sq.addSelectColumn(new Column("ExtensionPermissions", "*"));
	      DataObject dataObject = BSPUtil.getPersistence().get(sq);
	      SelectQuery detectedPermissionQuery = new SelectQueryImpl(Table.getTable("DetectedExtensionPermission"));
	      detectedPermissionQuery.setCriteria(new Criteria(new Column("DetectedExtensionPermission", "EXTENSION_GROUP_ID"), extensionDetailJSON.get("extension_group_id"), 0));
	      detectedPermissionQuery.addSelectColumn(new Column(null, "*"));
	      DataObject detectedPermissionDO = DataAccess.get(detectedPermissionQuery);
	      DataObject dO = DataAccess.constructDataObject();
	      JSONArray permissions = extensionDetailJSON.getJSONArray("Permissions");
	      for (int i = 0; i < permissions.length(); i++) {
	        Row permission = new Row("DetectedExtensionPermission");
	        Criteria cr = new Criteria(new Column("ExtensionPermissions", "PERMISSIONS"), permissions.get(i), 0);
	        Row per = dataObject.getRow("ExtensionPermissions", cr);
	        if (per == null) {
	          // A permission string absent from the catalog is skipped, so it never gets a row.
	          continue;
	        }
	        Object permissionID = per.get("PERMISSIONS_ID");
	        Criteria permissionAlreadyConfigured = new Criteria(new Column("DetectedExtensionPermission", "EXTN_PERMISSIONS"), permissionID, 0);
	       
	        Row alreadyConfRow = detectedPermissionDO.getRow("DetectedExtensionPermission", permissionAlreadyConfigured);
	        if(alreadyConfRow==null){
	          permission.set("EXTN_PERMISSIONS", permissionID);
	          permission.set("EXTENSION_GROUP_ID", extensionDetailJSON.get("extension_group_id"));
	          dO.addRow(permission);
	        }
	       }
	      BSPUtil.getPersistence().add(dO);
	    }
	    catch (Exception ex)
	    {
	    }
  }
  /**
   * Maps the content settings and the privacy settings of one resource to one row each and queues
   * both in newdo. Each nested object gets resource_id before it is mapped. Both nested objects
   * must be present, since getJSONObject throws otherwise.
   */
  public boolean addOrUpdateChromeSettings(JSONObject chromeSettings) throws DataAccessException, JSONException, InstantiationException, IllegalAccessException, ClassNotFoundException{
	  chromeSettings.getJSONObject("ContentSettings").put("resource_id", chromeSettings.getLong("RESOURCE_ID"));
	  Row chromecontentSetting = this.populate(this.chromeContentSettings,chromeSettings.getJSONObject("ContentSettings"));
	  newdo.addRow(chromecontentSetting);
	  chromeSettings.getJSONObject("PrivacySettings").put("resource_id", chromeSettings.getLong("RESOURCE_ID"));
	  Row chromePrivacySetting = this.populate(this.chromePrivacySettings,chromeSettings.getJSONObject("PrivacySettings"));
	  newdo.addRow(chromePrivacySetting);
	  return true;
	  
  }
  /**
   * Links the resource's extension mapping, held in res_to_extension, to each reported permission
   * found in the catalog. It queues one InstalledExtensionPermissionsInResource row per match and
   * skips unknown permission strings.
   */
  public void updateExtensionPermissionInRes(JSONObject extensionDetailJSON)throws JSONException{
	    try
	    {
	      SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionPermissions"));
	      sq.addSelectColumn(new Column("ExtensionPermissions", "*"));
	      DataObject dataObject = BSPUtil.getPersistence().get(sq);
	      JSONArray permissions = extensionDetailJSON.getJSONArray("Permissions");
	      for (int i = 0; i < permissions.length(); i++) {
	        Row permission = new Row("InstalledExtensionPermissionsInResource");
	        Criteria cr = new Criteria(new Column("ExtensionPermissions", "PERMISSIONS"), permissions.get(i), 0);
	        Row per = dataObject.getRow("ExtensionPermissions", cr);
	        if (per == null) {
	          continue;
	        }
	        permission.set("EXTN_PERMISSIONS", per.get("PERMISSIONS_ID"));
	        permission.set("RES_TO_EXTN_ID", extensionDetailJSON.get("res_to_extension"));
	        newdo.addRow(permission);
	       }
	    }
	    catch (Exception ex)
	    {
	    }
}

  /**
   * Queues one row built by the caller's mapper. No lookup against stored or queued rows is made,
   * so each call adds a row.
   */
  public boolean addOrUpdateExtensionDetails(Long resourceId,JsonTableMapper jm,JSONObject json) throws JSONException, DataAccessException{
	  Row dataFromExtensions = JsonDataPopulator.populate(jm,json);
	  newdo.addRow(dataFromExtensions);
	  return true;
  }
  /**
   * Same as the mapper overload above, for zone rows.
   */
  public boolean addorUpdateZoneDetails(Long resourceId,JsonTableMapper jm, JSONObject zd) throws JSONException, DataAccessException{
	  Row zoneRow = JsonDataPopulator.populate(jm, zd);
	  newdo.addRow(zoneRow);
	  
	  return true;
  }
  /**
   * Adds every plugin of one browser entry. It gathers the ids of resource-plugin relations that
   * were already stored, which the single-plugin overload reports back under avail_res_plug_id.
   */
  public boolean addOrUpdatePluginDetails(Long resourceId ,Row browserInRes ,JSONArray pd) throws Exception
  {
	  JSONArray pluginIdsArray = new JSONArray();
	  for(int i=0;i<pd.length();i++){
		  this.addOrUpdatePluginDetails(resourceId, browserInRes, pd.getJSONObject(i));
		  final JSONObject jsonObject = pd.getJSONObject(i);
		  if(jsonObject.has("avail_res_plug_id")){
			  pluginIdsArray.put(jsonObject.getLong("avail_res_plug_id"));
		  }
	  }
	  final Object res_browser_id = browserInRes.get("RES_BROWSER_ID");
	  if(res_browser_id instanceof Long){	//Existing browser entry: remove the plugins that were not reported this time;
		  final DeleteQuery dq = new DeleteQueryImpl("ResourceToPluginRel");
		  dq.addJoin(new Join("ResourceToPluginRel","ResourceToBrowserPluginRel", new String[]{"RESOURCE_PLUGIN_REL_ID"}, new String[]{"RESOURCE_PLUGIN_REL_ID"}, 2));
		  // The join to ResourceToBrowserPluginRel limits the delete to this browser entry, and
		  // RESOURCE_PLUGIN_REL_ID is compared with the gathered ids. With stored relations 10, 11
		  // and 12 and a report whose plugins map to 10 and 12, only 11 is deleted.
		  dq.setCriteria(new Criteria(new Column("ResourceToBrowserPluginRel","RES_BROWSER_ID"), res_browser_id, 0).and(new Criteria(new Column("ResourceToPluginRel","RESOURCE_PLUGIN_REL_ID"), com.adventnet.sym.server.mdm.util.JSONUtil.getInstance().convertJSONArrayTOList(pluginIdsArray).toArray(), 9)));
		  DataAccess.delete(dq);
	  }
	  return true;
  }
  /**
   * Inserts or updates the UsersInComputer row keyed by resource and user NAME. Absent report
   * fields get fixed defaults, such as SYSTEM for the name and UNKNOWN for the status. A found row
   * lends its COMPUTER_USER_ID so the rebuilt row stands in for it; otherwise the row is added.
   * Errors are logged by cause and rethrown.
   */
  public boolean addOrUpdateUserDetails(JSONObject pd) throws Exception{
	try {	
      String username = pd.optString("UserName", "SYSTEM");
      String domain = pd.optString("Domain", "DEFAULT");
      Long computerId = pd.optLong("RESOURCE_ID", -1L);
      Integer accountType = pd.optInt("accountType", -1);
      String fullName = pd.optString("FullName", "No Name");
      String sid = pd.optString("SID", "");
      String name = pd.optString("Name", "--");
      String sidType = pd.optString("SID_TYPE", "");
      String status = pd.optString("STATUS", "UNKNOWN");
	  SelectQuery sq = new SelectQueryImpl(new Table("UsersInComputer"));
	  Criteria cr = new Criteria(Column.getColumn("UsersInComputer", "MANAGED_RESOURCE_ID"), computerId, 0);
	  Criteria cr2 = new Criteria(Column.getColumn("UsersInComputer", "NAME"), username, 0);
      sq.setCriteria(cr.and(cr2));
	  sq.addSelectColumn(Column.getColumn("UsersInComputer", "*"));
	  DataObject dataObject = BSPUtil.getPersistence().get(sq);
      Row userDetails = new Row("UsersInComputer");
	  userDetails.set("ACCOUNT_TYPE", accountType);
	  userDetails.set("MANAGED_RESOURCE_ID", computerId);
	  userDetails.set("DOMAIN", domain);
	  userDetails.set("FULL_NAME", fullName);
	  userDetails.set("USER_SID", sid);
	  userDetails.set("USER_SID_TYPE", sidType);
      userDetails.set("STATUS", status);
	  userDetails.set("NAME", username);
      userDetails.set("DEFAULT_USER", pd.optBoolean("DefaultUser", true));
	  DataObject dO = BSPUtil.getPersistence().constructDataObject();
	  if(!dataObject.isEmpty()){	
	  	userDetails.set("COMPUTER_USER_ID", dataObject.getFirstValue("UsersInComputer","COMPUTER_USER_ID"));
        dO.addRow(userDetails); 
		BSPUtil.getPersistence().update(dO.diff(dataObject));
	  }
	  else{
		dO.addRow(userDetails);
		BSPUtil.getPersistence().add(dO);
	  }
	  return true;
	}
	catch(Exception e){
		this.logger.log(Level.SEVERE, "User Data Population error due to \n\n" +e.getCause());
		throw e;
	}
  }
  
	/**
	 * Queues a PluginToMimeType row for each reported mime type of a plugin that is neither stored
	 * nor already queued in newdo. The stored set comes from one getPluginMimeId query. The newdo
	 * check keeps a type listed twice for one plugin from being queued twice.
	 */
	private void updatePluginMimeType(Object pluginId, JSONObject pluginData)
			throws ClassNotFoundException, InstantiationException,
			JSONException, IllegalAccessException, DataAccessException {

		List mimetypes = com.adventnet.sym.server.mdm.util.JSONUtil
				.getInstance().convertJSONArrayTOList(
						(JSONArray) pluginData.get("MimeType"));
		DataObject alreadyDetectedMimes = getPluginMimeId(mimetypes, pluginId);
		for (int i = 0; i < mimetypes.size(); i++) {
			Row pluginMime = new Row("PluginToMimeType");
			pluginMime.set("INSTALLED_PLUGIN_ID", pluginId);
			pluginMime.set("MIME_TYPE", mimetypes.get(i));
			Criteria crtr = new Criteria(Column.getColumn("PluginToMimeType",
					"INSTALLED_PLUGIN_ID"), pluginId, 0)
					.and(new Criteria(Column.getColumn("PluginToMimeType",
							"MIME_TYPE"), mimetypes.get(i), 0, true));
			
			/**
			 * If the mime type is not already stored in the database then
			 * adding it as new.
			 */
			if (!(alreadyDetectedMimes != null && alreadyDetectedMimes
					.getRow("PluginToMimeType", crtr) != null)) { 
				/** if the mimetypes not already added to the dataobject then adding new rows. */
				if(newdo.getRow("PluginToMimeType", crtr) == null){
					newdo.addRow(pluginMime);
				}
			}
		}
	}

	/**
	 * Builds or updates the ResourceToPluginRel row of one plugin on one resource from the fields
	 * addOrUpdatePluginDetails prepared. A stored relation is updated and written at once, and its
	 * id goes back in pluginDetails under avail_res_plug_id. A new relation is queued, unless the
	 * same plugin and resource is already queued, in which case the queued row is returned.
	 */
	private Row updatePlugininResource(JSONObject pluginDetails) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, DataAccessException {
		Long resourceId = pluginDetails.getLong("resource_id");
		Object pluginId = pluginDetails.get("plugin_id");
		String signature = pluginDetails.optString("signature","--");
		Long lastAccessTime = pluginDetails.optLong("last_access_time",-1);
		DataObject resourcePluginDataObject = getResourcePluginId(resourceId,pluginId);
		Long resourcePluginId = -1l;
		Row pluginInResource = new Row("ResourceToPluginRel");
		if( resourcePluginDataObject != null && !resourcePluginDataObject.isEmpty()){
			pluginInResource = resourcePluginDataObject.getFirstRow("ResourceToPluginRel");
			resourcePluginId = (Long)pluginInResource.get("RESOURCE_PLUGIN_REL_ID");
		}
			pluginInResource.set("INSTALLED_PLUGIN_ID", pluginId);
			pluginInResource.set("MANAGED_RESOURCE_ID", resourceId);
			// The Architecture text becomes a number. 64-bit gives 64, 32-bit and 64-bit gives 32
			// + 64 = 96, and anything else, including the absent default, gives 32.
			String arch = pluginDetails.optString("Architecture","32-bit");
			int architecture = 32;
			if(arch.equalsIgnoreCase("64-bit")){
				architecture = 64;
			}
			else if(arch.equalsIgnoreCase("32-bit and 64-bit")){
				architecture = architecture + 64;
			}
			pluginInResource.set("ARCHITECTURE", architecture);
			// -1 means no access time was reported, so a stored LAST_ACCESS_TIME is kept.
			if(lastAccessTime!=-1){
				pluginInResource.set("LAST_ACCESS_TIME", lastAccessTime); 
			}
			pluginInResource.set("SIGNATURE", signature);
			final Criteria crtr = new Criteria(Column.getColumn("ResourceToPluginRel", "INSTALLED_PLUGIN_ID"), pluginId, 0).and(new Criteria(Column.getColumn("ResourceToPluginRel", "MANAGED_RESOURCE_ID"), resourceId, 0));
			if(resourcePluginId!=-1){
				pluginInResource.set("RESOURCE_PLUGIN_REL_ID", resourcePluginId); 
				resourcePluginDataObject.updateRow(pluginInResource);
				DataAccess.update(resourcePluginDataObject);
				pluginDetails.put("avail_res_plug_id", resourcePluginId);
			}
			else if(newdo.getRow("ResourceToPluginRel", crtr)==null){
				newdo.addRow(pluginInResource);
			}
			else{
				pluginInResource = newdo.getRow("ResourceToPluginRel", crtr);
			}
		return pluginInResource;
	}

	/**
	 * Ensures one BrowserPluginRel pairing of a browser build and a plugin. A stored pairing lends
	 * its id to the returned row. A new pairing is queued unless an equal pairing is already in
	 * newdo.
	 */
	private Row updateBrowserPlugins(Object browserId, Object pluginId)
			throws ClassNotFoundException, InstantiationException,
			JSONException, IllegalAccessException, DataAccessException {

		Row BrowserPlugin = new Row("BrowserPluginRel");
		BrowserPlugin.set("APPLICATION_ID", browserId);
		BrowserPlugin.set("INSTALLED_PLUGIN_ID", pluginId);
		Long browserPluginId = getBrowserPluginId(browserId, pluginId);
		Criteria crtr = new Criteria(Column.getColumn("BrowserPluginRel",
				"APPLICATION_ID"), BrowserPlugin.get("APPLICATION_ID"), 0)
				.and(new Criteria(Column.getColumn("BrowserPluginRel",
						"INSTALLED_PLUGIN_ID"), pluginId, 0));
		if (browserPluginId != -1) {
			BrowserPlugin.set("BROWSER_PLUGIN_REL_ID", browserPluginId);
		} else if (newdo.getRow("BrowserPluginRel", crtr) == null) {
			newdo.addRow(BrowserPlugin);
		}
		return BrowserPlugin;
	}

	/**
	 * Queues one ResourceToBrowserPluginMimeRel row per reported mime type, linked to the
	 * res_browser_plug_id relation. MIME_ID comes from the stored PluginToMimeType row when there
	 * is one, and otherwise from the row updatePluginMimeType queued, which is why that method
	 * must run first.
	 */
	private void updateBrowserPluginForResource(Row browserInRes,
			JSONObject json) throws ClassNotFoundException,
			InstantiationException, JSONException, IllegalAccessException,
			DataAccessException {
		
		// Expects MimeType, pluginId and res_browser_plug_id in json; addOrUpdatePluginDetails
		// sets all three before calling.
		List detectedMimes = com.adventnet.sym.server.mdm.util.JSONUtil
				.getInstance().convertJSONArrayTOList(
						json.getJSONArray("MimeType"));
		// Already available mimes in the database.
		DataObject detectedMimeObject = (DataObject) getPluginMimeId(
				detectedMimes, json.get("pluginId"));
		for (int i = 0; i < detectedMimes.size(); i++) {
			Row BrowserPluginMimeRow = new Row(
					"ResourceToBrowserPluginMimeRel");
			final Criteria crtr = new Criteria(new Column("PluginToMimeType",
					"MIME_TYPE"), detectedMimes.get(i), 0).and(new Criteria(new Column("PluginToMimeType",
					"INSTALLED_PLUGIN_ID"), json.get("pluginId"), 0));
			if ((detectedMimeObject != null)
					&& (detectedMimeObject.getRow("PluginToMimeType", crtr) != null)) {
				BrowserPluginMimeRow.set("MIME_ID", detectedMimeObject
						.getValue("PluginToMimeType", "PLUGIN_MIME_TYPE_ID",
								crtr));
			} else {
				BrowserPluginMimeRow.set("MIME_ID", newdo.getValue("PluginToMimeType","PLUGIN_MIME_TYPE_ID", crtr));
			}
			BrowserPluginMimeRow.set("RES_TO_BROWS_PLUGIN_REL_ID", json.get("res_browser_plug_id"));
			newdo.addRow(BrowserPluginMimeRow);
		}
	}

	public Long addApplications(JSONObject pluginData) throws JSONException,
			DataAccessException {
		final Criteria cr2 = new Criteria(new Column("Applications","APP_NAME"),pluginData.get("ProductName"), 0).and(
				new Criteria(new Column("Applications", "APP_VERSION"),pluginData.get("ProductVersion"), 0));
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Applications"));
		DataObject dO = BSPUtil.getPersistence().get(sq);

		return null;
	}

	/**
	 * Resolves one plugin through three catalog levels. The PluginGroups entry is matched by GUID
	 * and Type, the PluginVersionGroups entry by major version, and the PluginDetails entry by the
	 * full FileVersion and the customer. Each level is looked for in the stored rows, then in
	 * newdo, and otherwise created with a new Binaries id. The resulting PLUGIN_ID then feeds the
	 * resource relation, the browser pairing, the per-browser relation and, when reported, the
	 * mime rows.
	 */
	public boolean addOrUpdatePluginDetails(Long resourceId, Row browserInRes, JSONObject pluginData) throws ClassNotFoundException, InstantiationException, JSONException, IllegalAccessException, DataAccessException
	  {
	    if (!pluginData.has("Type")) {
	      pluginData.put("Type", "Plugins");
	    }
	    pluginData.put("customer_id",customerID);
	    pluginData.put("major_version",pluginData.getString("FileVersion").split("\\.")[0]);
	    DataObject dO;
	    final Criteria clsIdAndTypeCriteria = new Criteria(Column.getColumn("PluginGroups", "CLS_ID"), pluginData.getString("GUID"), 0, Boolean.FALSE)
	    .and(new Criteria(new Column("PluginGroups", "PLUGIN_TYPE"), pluginData.get("Type"), 0));
      final Criteria customerCriteria = new Criteria(Column.getColumn("PluginDetails", "CUSTOMER_ID"), customerID, 0);
      final Criteria pluginMinorVersionCriteria = new Criteria(Column.getColumn("PluginDetails", "MINOR_PLUGIN_VERSION"), pluginData.getString("FileVersion"), 0);
      final Criteria pluginMajorVersionCriteria = new Criteria(Column.getColumn("PluginVersionGroups", "MAJOR_PLUGIN_VERSION"), pluginData.getString("FileVersion").split("\\.")[0], 0);
	  pluginMajorVersionCriteria.and(clsIdAndTypeCriteria).and(customerCriteria).and(pluginMinorVersionCriteria);
	  SelectQuery sq = new SelectQueryImpl(Table.getTable("PluginGroups"));
	  sq.addJoin(new Join("PluginGroups", "PluginVersionGroups", new String[] {"PLUGIN_GROUP_ID" }, new String[] { "PLUGIN_GROUP_ID" }, 1));
	  sq.addJoin(new Join("PluginVersionGroups", "PluginDetails", new String[] { "PLUGIN_VERSION_GROUP_ID" }, new String[] { "PLUGIN_VERSION_GROUP_ID" }, 1));
	  sq.addSelectColumn(new Column(null, "*"));
	  // Only the group criteria filter the query. The joined version and details rows come back
	  // with their group, and the version and customer criteria are applied in memory through
	  // getRow below.
	  sq.setCriteria(clsIdAndTypeCriteria);
	  dO = BSPUtil.getPersistence().get(sq);
	  Row pluginClsGroup;
	  if ((dO == null) || (dO.isEmpty()) || (!dO.containsTable("PluginGroups"))) {
	      // A group queued earlier in the same report, for example by another browser with the
	      // same plugin, is reused instead of being created a second time. New groups take
	      // binary_type 100.
	      if ((!newdo.containsTable("PluginGroups")) || (newdo.getRow("PluginGroups", clsIdAndTypeCriteria) == null)) {
	    	  pluginData.put("binary_type", 100);
	    	  addNewBinaries(pluginData);
	    	  pluginClsGroup = this.populate(this.pluginClsImpl, pluginData);
	    	  newdo.addRow(pluginClsGroup);
	      } else {
	        pluginClsGroup = newdo.getRow("PluginGroups", clsIdAndTypeCriteria);
	      }
	    } else {
	      pluginClsGroup = dO.getFirstRow("PluginGroups");
	    }
      pluginData.put("cls_group_id", pluginClsGroup.get("PLUGIN_GROUP_ID"));
      Criteria groupIDCriteria = new Criteria(new Column("PluginVersionGroups", "PLUGIN_GROUP_ID"), pluginClsGroup.get("PLUGIN_GROUP_ID"), 0);
      Row  pluginMajorRow = null;
	  // The version level follows the same lookup order, scoped to the group id. New version
	  // groups take binary_type 101.
	  if ((dO == null) || (dO.isEmpty()) || (!dO.containsTable("PluginVersionGroups")) || (dO.getRow("PluginVersionGroups", pluginMajorVersionCriteria.and(groupIDCriteria)) == null)) {
		      if ((pluginMajorRow == null)) {
			      if((newdo.containsTable("PluginVersionGroups")) && (newdo.getRow("PluginVersionGroups", pluginMajorVersionCriteria.and(groupIDCriteria)) != null)){
			    	  pluginMajorRow = newdo.getRow("PluginVersionGroups", pluginMajorVersionCriteria.and(groupIDCriteria));
			      }
			      else{
			    	  pluginData.put("binary_type", 101);
			    	  addNewBinaries(pluginData);
			    	  pluginMajorRow = this.populate(this.pluginVersionImpl,pluginData);
			    	  newdo.addRow(pluginMajorRow);
				  }
		      } 
	    }
	  else {
	      pluginMajorRow = dO.getRow("PluginVersionGroups", pluginMajorVersionCriteria.and(groupIDCriteria));
	    }
	    pluginData.put("version_group_id", pluginMajorRow.get("PLUGIN_VERSION_GROUP_ID"));
	    Criteria pluginVersionCriteria = new Criteria(new Column("PluginDetails", "PLUGIN_VERSION_GROUP_ID"), pluginMajorRow.get("PLUGIN_VERSION_GROUP_ID"), 0);
	 Row pluginMinorRow=null;
	    // The details level matches the full FileVersion within the version group. New entries
	    // take binary_type 10 and the current time as DETECTED_TIME.
	    if ((dO == null) || (dO.isEmpty()) || (!dO.containsTable("PluginDetails")) || (dO.getRow("PluginDetails", pluginMinorVersionCriteria.and(pluginVersionCriteria).and(customerCriteria)) == null)) {
	      if ((pluginMinorRow == null) ){
	    	  if((newdo.containsTable("PluginDetails")) && (newdo.getRow("PluginDetails", pluginMinorVersionCriteria.and(pluginVersionCriteria)) != null)){
	    		  pluginMinorRow = newdo.getRow("PluginDetails",pluginVersionCriteria.and(pluginMinorVersionCriteria));
	    	  }
	    	  else {
	    		  pluginData.put("binary_type", 10);
	    		  addNewBinaries(pluginData);
	    		  pluginMinorRow = this.populate(this.pluginDetailsImpl, pluginData);
	    		  pluginMinorRow.set("DETECTED_TIME", System.currentTimeMillis());
	    		  newdo.addRow(pluginMinorRow);
	    	  }
	      }
	    }
	    else {
    	pluginMinorRow = dO.getRow("PluginDetails", pluginMinorVersionCriteria.and(pluginVersionCriteria).and(customerCriteria));
    }
	JSONObject pluginInResJSON = new JSONObject();
	pluginInResJSON.put("plugin_id", pluginMinorRow.get("PLUGIN_ID"));
	pluginInResJSON.put("resource_id", resourceId);
	// Signature falls back to unknown and LastAccessedDate to -1 before updatePlugininResource
	// reads them.
	pluginInResJSON.put("signature",pluginData.optString("Signature","unknown"));
	pluginInResJSON.put("last_access_time", pluginData.optLong("LastAccessedDate",-1l));
	pluginInResJSON.put("Architecture", pluginData.opt("Architecture"));
	Row ResToPluginRow = this.updatePlugininResource(pluginInResJSON);
	// A stored relation's id is handed back, so the caller keeps it when pruning.
	pluginData.putOpt("avail_res_plug_id", pluginInResJSON.opt("avail_res_plug_id"));
	this.updateBrowserPlugins(browserInRes.get("APPLICATION_ID"), pluginMinorRow.get("PLUGIN_ID"));
	// The relation id comes from the returned row, which may be stored, newly queued or found in
	// newdo.
	pluginData.put("resource_to_plugin_id", ResToPluginRow.get("RESOURCE_PLUGIN_REL_ID"));
	Row BrowserPlugin = new Row("ResourceToBrowserPluginRel");
    BrowserPlugin.set("STATUS", pluginData.optString("Status", "Enabled")); 
	BrowserPlugin.set("RES_BROWSER_ID", browserInRes.get("RES_BROWSER_ID"));
	BrowserPlugin.set("RESOURCE_PLUGIN_REL_ID", pluginData.get("resource_to_plugin_id"));
    Criteria crtr1 = new Criteria(new Column("ResourceToBrowserPluginRel", "RES_BROWSER_ID"), BrowserPlugin.get("RES_BROWSER_ID"), 0);
    crtr1 = crtr1.and(new Criteria(new Column("ResourceToBrowserPluginRel", "RESOURCE_PLUGIN_REL_ID"), BrowserPlugin.get("RESOURCE_PLUGIN_REL_ID"), 0));
    // The per-browser relation is queued only when no row with the same RES_BROWSER_ID and
    // RESOURCE_PLUGIN_REL_ID is in newdo. Its RES_TO_BROWS_PLUGIN_REL_ID is then handed to the
    // mime step.
    if(newdo.getRow("ResourceToBrowserPluginRel", crtr1) == null){
	    newdo.addRow(BrowserPlugin); 
    }
    else{
    	BrowserPlugin = newdo.getRow("ResourceToBrowserPluginRel", crtr1);
    }
    pluginData.put("res_browser_plug_id", BrowserPlugin.get("RES_TO_BROWS_PLUGIN_REL_ID"));
    // Mime rows are built only when MimeType is reported. pluginId is set before
    // updateBrowserPluginForResource because that method reads it.
    if (pluginData.has("MimeType")) {
      this.updatePluginMimeType(pluginMinorRow.get("PLUGIN_ID"), pluginData);
      pluginData.put("pluginId", pluginMinorRow.get("PLUGIN_ID"));
      this.updateBrowserPluginForResource(browserInRes, pluginData);
    }
    return true;
	}
  
   
  /**
   * Adds a Sites row at once with the given site_type and writes its generated SITE_ID back as
   * site_id. addOrUpdateDomainDetail uses that value as the WEB_DOMAIN_ID of a new domain.
   */
  public void addNewSites(JSONObject json) throws JSONException, DataAccessException{
	  Row sitesRow = new Row("Sites");
	  sitesRow.set("SITE_TYPE", json.get("site_type"));
	  DataObject dO = DataAccess.constructDataObject();
	  dO.addRow(sitesRow);
	  DataAccess.add(dO);
	  json.put("site_id", sitesRow.get("SITE_ID"));
  }
  /**
   * Records one visited domain for a resource, and an empty Domain is ignored. A new domain gets a
   * Sites id and is queued. The resource relation either adds the visits to the stored row, which
   * is written at once, or is queued. ActiveX GUIDs reported for the domain are queued as
   * PluginsToWebDomains rows when not already mapped. Errors are logged by cause and rethrown.
   */
  public boolean addOrUpdateDomainDetail(Long resourceId, JSONObject domainDetails) throws Exception {
	 try{
	 	if(!domainDetails.getString("Domain").isEmpty()){
			Row webdomain = this.populate(this.webdomains,domainDetails);
			webdomain.set("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
			Long webdomainId = this.getWebDomainId(domainDetails);
			if(webdomainId !=-1){
				webdomain.set("WEB_DOMAIN_ID", webdomainId);
			}
			else{
				domainDetails.put("site_type",1);
				addNewSites(domainDetails);
				webdomain.set("WEB_DOMAIN_ID", domainDetails.get("site_id"));
				this.newdo.addRow(webdomain);
			}
			Row resToWebDomain	= this.populate(resourceToWebDomain,domainDetails);
			resToWebDomain.set("WEB_DOMAIN_ID", webdomain.get("WEB_DOMAIN_ID"));
			resToWebDomain.set("MANAGED_RESOURCE_ID", resourceId);
			Long resToWebId = -1L;
			DataObject dO = null;
			// Only a stored domain can have a stored resource relation, so a new domain skips the
			// lookup and its relation is always queued.
			if(webdomainId!=-1){
				dO = this.getResWebDomainId(resToWebDomain);
				if(dO != null && !dO.isEmpty()){
					resToWebId = (Long)dO.getFirstRow("ResourceToWebDomains").get("RES_TO_WEBDOMAIN_ID");
				}
			}
			if(resToWebId!=-1){
				resToWebDomain.set("RES_TO_WEBDOMAIN_ID", resToWebId); 
			    // Visits add up: a stored count of 5 and a reported No_of_Visits of 3 give 8. Both
			    // values are cast to Integer, so a count held as another numeric type throws
			    // ClassCastException.
			    resToWebDomain.set("NO_OF_VISITS",(((Integer)dO.getFirstRow("ResourceToWebDomains").get("NO_OF_VISITS")).intValue() + ((Integer)domainDetails.get("No_of_Visits")).intValue()));
			    resToWebDomain.set("ZONE",domainDetails.get("zone"));
			    dO.updateRow(resToWebDomain);
			    DataAccess.update(dO);
			}
			else{
		    	this.newdo.addRow(resToWebDomain);
			}
			if(domainDetails.has("ActivexGuid")){
				JSONArray activex =	domainDetails.getJSONArray("ActivexGuid");
				final SelectQuery sq =  new SelectQueryImpl(Table.getTable("PluginsToWebDomains"));
				sq.addSelectColumn(new Column("PluginsToWebDomains","*"));
		 		// All stored mappings are loaded once and tested in memory for each GUID, keyed by
		 		// domain id and by the GUID held in MIME_TYPE.
		 		final DataObject availablemaps = BSPUtil.getPersistence().get(sq);
				Row pluginToWebdomain;
				for(int i=0;i<activex.length();i++){
					pluginToWebdomain = this.populate(this.webDomainToPlugin,domainDetails);
					Criteria cr = new Criteria(new Column("PluginsToWebDomains","WEB_DOMAIN_ID"),resToWebDomain.get("WEB_DOMAIN_ID"),0).and(new Criteria(new Column("PluginsToWebDomains","MIME_TYPE"),activex.get(i),0));
					if(availablemaps.getRow("PluginsToWebDomains",cr)==null){
						 pluginToWebdomain.set("WEB_DOMAIN_ID",resToWebDomain.get("WEB_DOMAIN_ID"));
						 pluginToWebdomain.set("MIME_TYPE",activex.get(i));
						 this.newdo.addRow(pluginToWebdomain);
					}
				}
			}
		}
	 	return true;
	 }
    catch(Exception e){
    	this.logger.log(Level.SEVERE, "Exception occured while populating the domain details \n\n"+e.getCause());
    	throw e;
    }
  }

  
  /**
   * Adds one web domain row with customer 1 straight to the database through the given DataObject.
   * Failures are not passed to the caller.
   */
  public void updatedomain(DataObject dataObject, JSONObject dd)
  {
    try {
      Row ApplicationRow = new Row(BMPTableConstants.webdomains);
      ApplicationRow.set(BMPTableConstants.WEB_DOMAINS_TABLE.webDomainName, dd.getString("Domain"));
      ApplicationRow.set(BMPTableConstants.WEB_DOMAINS_TABLE.customerDetail, 1L);
      dataObject.addRow(ApplicationRow);
      BSPUtil.getPersistence().add(dataObject);
    }
    catch (Exception e) {
    }
  }

  /**
   * Serialises the rows of one table into a JSON string by hand, with every value turned into a
   * quoted string. A row with ID 4 and a null NAME becomes {"ID":"4","NAME":"null"} inside the
   * array under the table name. A DataAccessException yields the text Exception found followed by
   * its error string.
   */
  public String converttoJSON(DataObject dd, String name)
  {
    String json = null;
    try
    {
      Iterator rs = dd.getRows(name);

      dd.getTableNames();
      json = "{\"" + name + "\":[";
      while (rs.hasNext())
      {
        json += "{";
        Row rw = (Row)rs.next();
        List s = rw.getColumns();
        Iterator ls = s.iterator();
        while (ls.hasNext())
        {
          String ss = (String)ls.next();
          json = json + "\"" + ss + "\":";
          // JSONObject.quote escapes each value, so quotes or backslashes in it do not break the
          // output. Column names are written without escaping.
          json = json + JSONObject.quote(String.valueOf(rw.get(ss)));

          if (ls.hasNext()) {
            json += ",";
          }
        }
        json += "}";
        if (rs.hasNext())
          json += ",";
      }
      json += "]}";
      return json; } catch (DataAccessException ex) {
      this.logger.log(Level.SEVERE, "Exception occured in converting the json\n\n" + ex.getCause());
      return "Exception found " + ex.getErrorString();
    }
  }

  /**
   * Joins the resource's web domain relations to the domain rows, then serialises only the domain
   * table's rows through converttoJSON.
   */
  public String getDomainDetails(Long resourceid)
  {
    SelectQuery selectQuery = new SelectQueryImpl(new Table(BMPTableConstants.resourcetowebdomains));
    selectQuery.addJoin(new Join(BMPTableConstants.resourcetowebdomains, BMPTableConstants.webdomains, new String[] { BMPTableConstants.RESOURCE_TO_WEB_DOMAINS.webDomainId }, new String[] { BMPTableConstants.WEB_DOMAINS_TABLE.webDomainId }, 1));

    Criteria criteria = new Criteria(Column.getColumn(BMPTableConstants.resourcetowebdomains, BMPTableConstants.RESOURCE_TO_WEB_DOMAINS.resourceId), resourceid, 0);
    selectQuery.setCriteria(criteria);
    selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.webdomains, "*"));
    selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.resourcetowebdomains, "*"));
    DataObject extensionDo = null;
    try {
      extensionDo = BSPUtil.getPersistence().get(selectQuery);
    }
    catch (Exception e) {
      this.logger.log(Level.SEVERE, "Exception occured while getting the details for the webdomains\n\n"+e.getCause());
    }
    return converttoJSON(extensionDo, BMPTableConstants.webdomains);
  }

  /**
   * Same shape for browsers: the resource's relations are joined to the browser application table,
   * and only the application rows are serialised.
   */
  public String getBrowserDetails(Long resourceid)
  {
    SelectQuery selectQuery = new SelectQueryImpl(new Table(BMPTableConstants.resourcetobrowser));
    selectQuery.addJoin(new Join(BMPTableConstants.resourcetobrowser, BMPTableConstants.browserapplication, new String[] { BMPTableConstants.RESOURCE_TO_BROWSER_TABLE_DETAILS.browser_app_id }, new String[] { BMPTableConstants.BROWSER_APPLICATION_TABLE_DETAILS.appId }, 1));

    Criteria criteria = new Criteria(Column.getColumn(BMPTableConstants.resourcetobrowser, BMPTableConstants.RESOURCE_TO_BROWSER_TABLE_DETAILS.resource_id), resourceid, 0);
    selectQuery.setCriteria(criteria);
    selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.resourcetobrowser, "*"));
    selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.browserapplication, "*"));
    DataObject extensionDo = null;
    try {
      extensionDo = BSPUtil.getPersistence().get(selectQuery);
    }
    catch (Exception e)
    {
    }
    return converttoJSON(extensionDo, BMPTableConstants.browserapplication);
  }   
  
  /**
   * Inserts or updates the scan status row of a resource. A stored row is changed in place, so its
   * other columns keep their values. Failures are logged and not passed to the caller.
   */
  public void updateInvStatus(final Long resourceId, final int status, final String remarks){
	  try{
	  SelectQuery selectQuery = new SelectQueryImpl(new Table("BSPInvClientScanStatus"));
	  selectQuery.addSelectColumn(new Column("BSPInvClientScanStatus", "*"));
	  Criteria cr = new Criteria(Column.getColumn("BSPInvClientScanStatus","RESOURCE_ID"), resourceId, 0, false);
	  selectQuery.setCriteria(cr);
	  DataObject dO = BSPUtil.getPersistence().get(selectQuery);
	  Row statusRow = null;
	  if(dO!=null && !dO.isEmpty()){
		  statusRow = dO.getFirstRow("BSPInvClientScanStatus");
	  }
	  else{
		  statusRow = new Row("BSPInvClientScanStatus"); 
	  }
	  statusRow.set("RESOURCE_ID",resourceId);
	  statusRow.set("SCAN_STATUS",status);
	  statusRow.set("REMARKS", remarks);
	  // status 1 marks the start of processing, 512 and above mark its end
	  if(status == 1){
		  statusRow.set("PROCESS_START_TIME", System.currentTimeMillis());
	  }
	  else if(status >= 512 ){
		  statusRow.set("LAST_SUCCESSFUL_SCAN", System.currentTimeMillis());
		  statusRow.set("PROCESS_END_TIME", System.currentTimeMillis());
	  }
	  if(dO!=null && !dO.isEmpty()){
		  dO.updateRow(statusRow);
		  BSPUtil.getPersistence().update(dO);	  
	  }
	  else{
		  dO.addRow(statusRow);
		  BSPUtil.getPersistence().add(dO);
	  } 
	  }catch(Exception e){
		  this.logger.log(Level.SEVERE,"Exception occured while updating the client scan status\n\n"+e.getCause() );
	  }
  }
  
  /**
   * Reads browser applications through the RelationalAPI dataset rather than a DataObject, turning
   * each joined row into a JSON object with Name, Version, SoftwareType and InstalledTime. A
   * resourceId of -1 drops the criteria, so the browsers of every resource are read. A null
   * resourceId throws inside the try, and like any error there it is logged and yields the array
   * built so far.
   */
  public JSONArray coverttoJSON(Long resourceId) throws SQLException
  {
    Connection conn = null;
    DataSet ds = null;
    JSONArray browser = new JSONArray();
    try
    {
      RelationalAPI relapi = RelationalAPI.getInstance();
      SelectQuery selectQuery = new SelectQueryImpl(new Table(BMPTableConstants.resourcetobrowser));
      selectQuery.addJoin(new Join(BMPTableConstants.resourcetobrowser,BMPTableConstants.browserapplication,new String[] { BMPTableConstants.RESOURCE_TO_BROWSER_TABLE_DETAILS.browser_app_id },
          new String[] { BMPTableConstants.BROWSER_APPLICATION_TABLE_DETAILS.appId }, 1));
      if(resourceId.longValue() != -1)
      {
        Criteria criteria = new Criteria(Column.getColumn(BMPTableConstants.resourcetobrowser, BMPTableConstants.RESOURCE_TO_BROWSER_TABLE_DETAILS.resource_id), resourceId, 0);
        selectQuery.setCriteria(criteria);
      }
      selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.resourcetobrowser, "*"));
      selectQuery.addSelectColumn(Column.getColumn(BMPTableConstants.browserapplication, "*"));
      conn = relapi.getConnection();
     ds = relapi.executeQuery(selectQuery, conn);
      while (ds.next())
      {
        JSONObject br = new JSONObject();
        br.put("Name", ds.getValue(BMPTableConstants.BROWSER_APPLICATION_TABLE_DETAILS.appName));
        br.put("Version", ds.getValue(BMPTableConstants.BROWSER_APPLICATION_TABLE_DETAILS.appVersion));
        br.put("SoftwareType", ds.getValue("SOFTWARE_TYPE"));
        br.put("InstalledTime", ds.getValue(BMPTableConstants.RESOURCE_TO_BROWSER_TABLE_DETAILS.installed_time));
        browser.put(br);
      }
    }
    catch (Exception e)
    {
      this.logger.log(Level.SEVERE,null,e);
    }
    finally {
      // The connection is closed before the dataset. A failure to close the connection propagates
      // as SQLException, while errors from closing the dataset are dropped.
      if (conn != null) {
        conn.close();
      }
      if (ds != null) {
        try {
          ds.close();
        } catch (Exception e) {
        }
      }
    }

    return browser;
  }
  
  /**
   * Handles each reported native messaging host in turn.
   */
  private boolean addOrUpdateNativeHostDetails(Long resourceId, JSONArray pd) throws JSONException, DataAccessException
  {
	  for(int i=0;i<pd.length();i++){
		  this.addOrUpdateNativeHostDetails(resourceId, pd.getJSONObject(i));
	  }
	  return true;
  }

  /**
   * Finds the NativeMessagingHosts entry by Name, or adds it at once, and stores its ID as
   * native_host_id. The version group, the allowed extensions and the resource relation follow in
   * that order, because each later step reads native_host_id or binary_id set by the step before
   * it.
   */
  private boolean addOrUpdateNativeHostDetails(final Long resourceId, final JSONObject pd) throws DataAccessException, JSONException {
	  final String nativeHostName = pd.getString("Name");
	  
	  Row nativeHostRow = null;
	  SelectQuery sq = new SelectQueryImpl(new Table("NativeMessagingHosts"));
	  
	  Criteria crit =  new Criteria(Column.getColumn("NativeMessagingHosts", "NAME"), nativeHostName, 0);
	  sq.setCriteria(crit);
	  sq.addSelectColumn(Column.getColumn("NativeMessagingHosts", "*"));
	  DataObject nativeHostDO = BSPUtil.getPersistence().get(sq);
	  if(nativeHostDO!=null && !nativeHostDO.isEmpty()){
		  pd.put("native_host_id", nativeHostDO.getFirstRow("NativeMessagingHosts").get("ID"));
	  }
	  else{
		  nativeHostRow = new Row("NativeMessagingHosts");
		  nativeHostRow.set("NAME", nativeHostName);
		  nativeHostDO.addRow(nativeHostRow);
		  DataAccess.add(nativeHostDO);
		  pd.put("native_host_id", nativeHostRow.get("ID"));
	  }
	  addOrUpdateNativeHostGroupDetails(pd);
	  checkAndUpdateNativeHostToExtensionRel(pd);
	  addResourceToNativeHost(resourceId,pd);
	  return true;
  }
  /**
   * Finds the version group that matches ProductName, FileVersion and the host id, using -- for
   * either text when absent, and leaves its NATIVE_HOST_GROUP_ID in binary_id.
   */
  public boolean addOrUpdateNativeHostGroupDetails(JSONObject nhd) throws DataAccessException, JSONException{
	  final SelectQuery sq = new SelectQueryImpl(new Table("NativeMessagingHostsVersionGroup"));
	  sq.addSelectColumn(new Column("NativeMessagingHostsVersionGroup", "*"));
	  Criteria crit = new Criteria(Column.getColumn("NativeMessagingHostsVersionGroup", "PRODUCT_NAME"), nhd.optString("ProductName","--"), 0 ).and(new Criteria(Column.getColumn("NativeMessagingHostsVersionGroup", "VERSION"), nhd.optString("FileVersion","--"), 0)).and(new Criteria(Column.getColumn("NativeMessagingHostsVersionGroup", "ID"), nhd.getLong("native_host_id"), 0));
	  sq.setCriteria(crit);
	  final DataObject DO = BSPUtil.getPersistence().get(sq);
	  if(DO!=null && !DO.isEmpty()){
		  nhd.put("binary_id",DO.getFirstRow("NativeMessagingHostsVersionGroup").get("NATIVE_HOST_GROUP_ID"));
	  }
	  else{
		  // A new version group, of a new or a known host, takes the id of a new Binaries row.
		  nhd.put("binary_type", 110);
		  addNewBinaries(nhd);
		  Row nativeHostGroupRow = new Row("NativeMessagingHostsVersionGroup");
		  nativeHostGroupRow.set("NATIVE_HOST_GROUP_ID", nhd.getInt("binary_id"));
		  nativeHostGroupRow.set("ID", nhd.getLong("native_host_id"));
		  nativeHostGroupRow.set("PRODUCT_NAME", nhd.optString("ProductName","--"));
		  nativeHostGroupRow.set("VERSION", nhd.optString("FileVersion","--"));
		  DO.addRow(nativeHostGroupRow);
		  DataAccess.add(DO);
	  }
	  return true;
  }
  /**
   * Queues a NativeHostVersionGroupExtensionRel row for each allowed extension ID that the stored
   * rows of this version group do not already list. ExtensionsAllowedToConnect must be present,
   * since getJSONArray throws otherwise.
   */
  public boolean checkAndUpdateNativeHostToExtensionRel(JSONObject nhd) throws DataAccessException, JSONException{
  	  final SelectQuery sq = new SelectQueryImpl(new Table("NativeHostVersionGroupExtensionRel"));
  	  final Criteria crit = new Criteria(Column.getColumn("NativeHostVersionGroupExtensionRel", "NATIVE_HOST_GROUP_ID"), nhd.get("binary_id"),0 );
  	  sq.setCriteria(crit);
  	  sq.addSelectColumn(new Column("NativeHostVersionGroupExtensionRel","*"));
  	  final DataObject DO = BSPUtil.getPersistence().get(sq);
  	  final JSONArray extensionsAllowedToConnect = nhd.getJSONArray("ExtensionsAllowedToConnect");
  	  for(int i=0;i<extensionsAllowedToConnect.length();i++){
  		  final Row row = new Row("NativeHostVersionGroupExtensionRel");
  		  row.set("NATIVE_HOST_GROUP_ID",nhd.get("binary_id"));
  		  final String extensionID = extensionsAllowedToConnect.getString(i);
  		  row.set("ALLOWED_EXTN_ID",extensionID);
  		  final Criteria cr = new Criteria(Column.getColumn("NativeHostVersionGroupExtensionRel", "ALLOWED_EXTN_ID"), extensionID, 0);
  		  if(DO!=null && DO.getRow("NativeHostVersionGroupExtensionRel",cr) == null){
  			  newdo.addRow(row);
  		  }
  		  
  	  }
  	  return true;
  }
  /**
   * Queues the resource's link to the version group held in binary_id. SCOPE is Machine when
   * SystemWideHost is true and User otherwise; getBoolean throws when SystemWideHost is absent.
   */
  public boolean addResourceToNativeHost(final Long resourceId, final JSONObject nhd) throws JSONException, DataAccessException{
	  final Row row = new Row("ResourceToNativeHosts");
	  row.set("NATIVE_HOST_GROUP_ID",nhd.getInt("binary_id"));
	  final String scope  = (nhd.getBoolean("SystemWideHost"))? "Machine" : "User";
	  row.set("SCOPE",scope);
	  row.set("MANAGED_RESOURCE_ID", resourceId);
	  newdo.addRow(row);
	  return true;
  }

}
