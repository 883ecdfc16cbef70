/*
 * Recomputes inventory summary counts. For each browser application, the number of related
 * resource rows is written to InstalledBrowsers.COUNT. For each plugin, the number of related
 * resource rows is written to PluginDetails.INSTALLED_COUNT. Both grouped count queries run on one
 * connection from RelationalAPI, and each result row drives one update through the persistence
 * layer. processData, the listener entry point, simply runs this.
 */
package com.me.bmp.server.inv.datachangelistener;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.me.bmp.server.util.BSPUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InventoryDataChangeListener implements DataChangeListener {
	private static final Logger LOGGER = Logger.getLogger(InventoryDataChangeListener.class.getName());
	public void updateInvSummary() {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("InstalledBrowsers"));
		sq.addJoin(new Join("InstalledBrowsers","ResourceToBrowserRel",new String[]{"APPLICATION_ID"},new String[]{"APPLICATION_ID"},1));
		// Groups relation rows by APPLICATION_ID and counts each group. For example, three
		// ResourceToBrowserRel rows with APPLICATION_ID 7 give browsercount 3, which sets COUNT to
		// 3 on the InstalledBrowsers row with APPLICATION_ID 7.
		sq.addGroupByColumn(new Column("ResourceToBrowserRel",
				"APPLICATION_ID"));
		Column browsercount = new Column("ResourceToBrowserRel",
				"APPLICATION_ID").count();
		browsercount.setColumnAlias("browsercount");
		Connection conn = null;
		DataSet ds = null;
		sq.addSelectColumn(browsercount);
		sq.addSelectColumn(new Column("ResourceToBrowserRel",
				"APPLICATION_ID"));

		SelectQuery sq1 = new SelectQueryImpl(Table.getTable("PluginDetails"));
		// The plugin relation links PluginDetails.PLUGIN_ID to
		// ResourceToPluginRel.INSTALLED_PLUGIN_ID, so counts are grouped on INSTALLED_PLUGIN_ID.
		sq1.addJoin(new Join("PluginDetails","ResourceToPluginRel",new String[]{"PLUGIN_ID"},new String[]{"INSTALLED_PLUGIN_ID"},1));
		sq1.addGroupByColumn(new Column("ResourceToPluginRel",
				"INSTALLED_PLUGIN_ID"));
		Column plugincount = new Column("ResourceToPluginRel",
				"INSTALLED_PLUGIN_ID").count();
		plugincount.setColumnAlias("plugincount");
		sq1.addSelectColumn(plugincount);
		sq1.addSelectColumn(new Column("ResourceToPluginRel",
				"INSTALLED_PLUGIN_ID"));
		try {
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();
			ds = rapi.executeQuery(sq, conn);
			// One UpdateQuery is reused for every row. Its criteria and COUNT value are replaced
			// before each update is issued.
			UpdateQuery uq = new UpdateQueryImpl("InstalledBrowsers");
			while (ds.next()) {
				uq.setCriteria(new Criteria(new Column("InstalledBrowsers",
						"APPLICATION_ID"), ds.getValue("APPLICATION_ID"),
						0));
				uq.setUpdateColumn("COUNT", ds.getValue("browsercount"));
				BSPUtil.getPersistence().update(uq);
			}
			// The first dataset is closed here because ds is reassigned next, and the finally
			// block closes only the last one.
			if (ds != null) {
				ds.close();
			}
			uq = new UpdateQueryImpl("PluginDetails");
			ds = rapi.executeQuery(sq1, conn);
			while (ds.next()) {
				uq.setCriteria(new Criteria(new Column("PluginDetails",
						"PLUGIN_ID"), ds.getValue("INSTALLED_PLUGIN_ID"),
						0));
				uq.setUpdateColumn("INSTALLED_COUNT", ds.getValue("plugincount"));
				BSPUtil.getPersistence().update(uq);
			}
			if (ds != null) {
				ds.close();
			}
		}catch (Exception err) {
			// Failures are logged and not thrown. Updates already issued before the failure are
			// not undone here.
			LOGGER.log(Level.WARNING, "Exception while updating inventory summary counts", err);
		}
		finally {
			// Dataset and connection are closed in separate try blocks, so the connection is still
			// closed if closing the dataset fails. Close errors are ignored.
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
		    try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void processData() {
		updateInvSummary();
	}
}
