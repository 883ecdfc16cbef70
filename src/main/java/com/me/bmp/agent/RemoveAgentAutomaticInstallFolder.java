/*
 * Deletes the whole server.home/webapps/BrowserManager/agentZip folder when the scheduler runs it;
 * BSPAgentInstallInServerMachine schedules it by class name 24 hours after each install attempt. A
 * missing folder is skipped, and failures are logged as warnings and not rethrown.
 */
package com.me.bmp.agent;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveAgentAutomaticInstallFolder implements SchedulerExecutionInterface {
	
	/**
	 * This logger name differs from the installer's "BMPServiceLogger", so the two tasks log
	 * through separately named loggers.
	 */
	public static Logger logger =  Logger.getLogger("BSPAgentInstallerLogger");

	@Override
	public void executeTask(Properties taskInfo) {
		try {
			logger.log(Level.WARNING, " -- RemoveAgentAutomaticInstallFolder : scheduler started -- ");
			deleteAutoAgentInstallFiles();

		} catch (Exception ex) {
			logger.log(Level.WARNING, "RemoveAgentAutomaticInstallFolder : Unable to delete agent installed files", ex);
		}
	}

	private static void deleteAutoAgentInstallFiles() throws Exception {
		final String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
		// This path must stay identical to the one the installer writes to, or the cleanup deletes
		// nothing.
		String agentZIpFileDownloadPath = serverHome + File.separator + "webapps" + File.separator + "BrowserManager"
				+ File.separator + "agentZip";
		FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();

		// The directory check turns a repeated or late run into a no-op.
		if (fileAccessAPI.isDirectory(agentZIpFileDownloadPath)) {
			fileAccessAPI.forceDeleteDirectory(agentZIpFileDownloadPath);
			logger.log(Level.WARNING, " -- RemoveAgentAutomaticInstallFolder : agent installed files deleted -- ");
		}

	}
}
