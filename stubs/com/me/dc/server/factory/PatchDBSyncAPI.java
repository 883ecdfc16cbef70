package com.me.dc.server.factory;

import com.adventnet.sym.server.crawler.DBSyncHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for PatchDBSyncAPI of the host's add-on framework: the patch database sync's count of
 * agent logons of the day (static crawler parameter daily_logon_count), which starts again at 0
 * after each patch database update.
 */
public class PatchDBSyncAPI {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public void resetDailyLogonCount() {
        DBSyncHandler.updateStaticCrawlerParam("daily_logon_count", "0");
        LOGGER.log(Level.INFO, "Daily logon count of the patch database sync set to 0");
    }
}
