/*
 * Starts patch-management background work for the service. initiate calls handleOrg, which first
 * runs the parent's patch static-variable refresh on the calling thread and then starts one thread
 * that runs four steps in order: ensure the daily DB-update scheduler exists, regenerate patch
 * scan archives and metadata when needed, flag and start a full DB sync if pending definition rows
 * exist, and reset crawler in-progress flags. The last two steps share the "dbupdate_inprogress"
 * crawler parameter: the sync step sets it and the reset step reads it to trigger an immediate
 * task, so their order matters.
 */
package com.me.bmp.server.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Extends BSPPMService so that super.handleOrg reaches the parent's static-variable refresh, and
 * implements ServiceHandlerAPI so BSPPMService.start can hold it in handlerObj.
 */
public class BSPPMServiceHandler extends BSPPMService implements ServiceHandlerAPI {
	/**
	 * A separate field from the parent's private logger, using the same logger name.
	 */
	private Logger logger = Logger.getLogger("BMPServiceLogger"); // No i18n

	public void initialize() {
	}
	
	/**
	 * Called by BSPPMService.start; handleOrg returns once the worker thread is started, so this
	 * does not wait for the patch steps.
	 */
	public void initiate() {
		try {
			handleOrg();
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Exception occured while starting the service BSPPMService",
					e); // No I18N
		}

	}

	/**
	 * Overrides the parent's destroy with a no-op; were it inherited, BSPPMService.destroy calling
	 * handlerObj.destroy() on this instance would call itself again.
	 */
	public void destroy() {
	}

	/**
	 * The thread is started without being joined, so callers continue while the steps run; each
	 * step catches its own exceptions, so one failing step does not stop the later ones.
	 */
	public void handleOrg() {
		super.handleOrg();
		Thread taskExecThread = new Thread(new Runnable() {
			public void run() {
				try {
					checkAndCreateDBSyncScheduler();
					generatePatchScanZip();
                    // Must run before resetInProgressParameters, which reads the
                    // dbupdate_inprogress flag this step may set.
                    updateDBVersionForFullSync();
					resetInProgressParameters();
				} catch (Exception e) {
					logger.log(Level.SEVERE,
							"Exception occured while starting the service BSPPMService",
							e); // No I18N
				}
			}
		});
		taskExecThread.start();
	}

    /**
     * Looks up DefinitionMetaData rows using criteria built from the four definition names and a
     * DEFINITION_VERSION of -1; any row found is treated as a full sync in progress. Errors are
     * logged at WARNING and the method returns.
     */
    private void updateDBVersionForFullSync() {
        try {
            boolean isFullSyncInprogress = false;
            String[] defNames = { "windows-details", "mac-details","ubuntu-details","debian-details" };
        	Criteria defNameCriteria = new Criteria(
    				new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames, 8);
        	Criteria versionCriteria = new Criteria(
                    new Column("DefinitionMetaData", "DEFINITION_VERSION"), Integer.valueOf(-1), 0);
            DataObject dataObject = DataAccess.get("DefinitionMetaData",
                    defNameCriteria.and(versionCriteria));
            if (dataObject != null && !dataObject.isEmpty()) {
                isFullSyncInprogress = true;
            }
            
            if (isFullSyncInprogress) {
                // The flag is written before the version update and table deletion, so if either
                // throws, the flag stays set and resetInProgressParameters still starts the
                // immediate task.
                DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress",
                        "true");
                DBSyncHandler.getInstance().updateDBVersionForModules();
                PatchUtil.getInstance().deleteAllTablesInModule(
                        "EnterprisePatchManager");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }
	
	/**
	 * Creates AutoUpdateDBScheduler only if the scheduler API reports it missing, so repeated
	 * starts do not add duplicates. Any failure, including a null result when unboxing
	 * isSchCreated, is logged at INFO without the exception.
	 */
	private void checkAndCreateDBSyncScheduler() {
		try {
			Boolean isSchCreated = ApiFactoryProvider.getSchedulerAPI()
					.isScheduleCreated(
							"AutoUpdateDBScheduler");
			if (!isSchCreated) {
				logger.log(Level.INFO, "DB Update Scheduler is not Scheduled. Hence initiated to schedule the same."); // No I18N
				Date date = new Date();
				// Hour and minute are read before the date is moved forward, so the schedule keeps
				// the current clock time but starts on the next day.
				int hours = date.getHours();
				int mins = date.getMinutes();

				long existingtime = date.getTime();
				long extendtime = existingtime
						+ 86400000L; // next 24 hours
				date.setTime(extendtime);

				String dateFormat = "MM/dd/yyyy"; // No i18n
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						dateFormat);
				// Formats the date 24 hours ahead as MM/dd/yyyy, giving the first run date.
				String formattedCurrentDate = simpleDateFormat.format(date);

				HashMap schedulerProps = new HashMap();
				// No zero-padding: created at 9:05, the time string is "9:5:0".
				String scheduleTime = String.valueOf(hours) + ":" // No i18n
						+ String.valueOf(mins) + ":" + String.valueOf(0); // No i18n
				schedulerProps.put("workEngineId",
						"PatchManagement");
				schedulerProps
						.put("operationType", String.valueOf(5));
				schedulerProps
						.put("workflowName",
								"AutoUpdateDBTask"); // No
																					// i18n
				schedulerProps
						.put("schedulerName",
								"AutoUpdateDBScheduler"); // No
																						// i18n
				schedulerProps.put("taskName",
						"UpdateDB"); // No i18n
				schedulerProps.put("className",
						"com.me.bmp.server.patch.task.BSPUpdateDBTask"); // No i18n
				schedulerProps.put("description",
						"scheduled to execute daily on week days"); // No i18n
				schedulerProps.put("schType", "Daily"); // No
																							// i18n
				schedulerProps
						.put("time", scheduleTime);
				
				schedulerProps
						.put("date",
								formattedCurrentDate);
				schedulerProps.put("dailyIntervalType",
						"weekDays"); // No i18n

				schedulerProps.put("skip_missed_schedule", "true"); // No i18n

				ApiFactoryProvider.getSchedulerAPI().createScheduler(
						schedulerProps);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Error while creating Patch DB sync schedule"); // No i18n
		}
	}

	/**
	 * Regenerates the patch scan archives and related metadata when the crawler parameter
	 * "db_update" is not "true" or the main archive patch-scan-data.7z is missing from the
	 * patch-resources folder under the client data directory; otherwise it does nothing. Any
	 * exception is logged at WARNING and ends the method.
	 */
	private void generatePatchScanZip() {
		try {
            String patchResFolder=DCMetaDataUtil.getInstance().getClientDataDir()
					+ File.separator + "patch-resources";// No i18n

            String patchScanzipFileName = patchResFolder + File.separator	+ "patch-scan-data.7z";// No i18n
            boolean patchScanzipExists = ApiFactory.getFileAccessAPI()
                    .isFileExists(patchScanzipFileName);
			DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
			JSONObject patchDBJson = PatchDBHandler.getInstance()
					.getPatchDataBaseSetting();
			// optBoolean yields false when the setting is absent, so third-party archive
			// generation is then skipped.
			Boolean enable_win_tp_updates = patchDBJson
					.optBoolean("ENABLE_WIN_TP_UPDATES");

			String dbUpdated = DBSyncHandler
					.getStaticCrawlerParam("db_update");

            // For example, db_update of "true" with the archive present skips everything; null,
            // "false" or a missing archive runs the block.
            if (dbUpdated == null || (!dbUpdated.equals("true"))
                    || (!patchScanzipExists)) {// No i18n
                PatchSummaryUtil.getInstance().updateDiffSettings("0", "0");
                // The main generation always runs inside the block; the -av and -tp archives are
                // regenerated only if they are missing, and -tp also needs third-party updates
                // enabled.
                generateAllPatchXMLs(1, 11);
                // generate allpatchscandata for available patches
                patchScanzipFileName = patchResFolder + File.separator + "patch-scan-data-av.7z";// No i18n
                patchScanzipExists = ApiFactory.getFileAccessAPI()
                        .isFileExists(patchScanzipFileName);
                if (!patchScanzipExists) {
                    generateAllPatchXMLs(1, 13);
                }
                // To generate the 3rd party patches
                boolean tp_patch_scan_zip = ApiFactory.getFileAccessAPI()
                        .isFileExists(
                                patchResFolder + File.separator
                                        + "patch-scan-data-tp.7z");
                if (!tp_patch_scan_zip && enable_win_tp_updates) {
                    generateAllPatchXMLs(1, 12);
                }

                // Milliseconds divided by 1000 give whole seconds, stored as the PatchResources
                // metadata parameter before the metadata is regenerated.
                Long startTime = new Long(
						System.currentTimeMillis() / 1000L);
				String mdParamName = "PatchResources";// No i18n
				String mdParamValue = startTime.toString();
				dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
				// Metadata is regenerated after the parameter update, and the global master
				// repository entry is refreshed before the per-customer master metadata is
				// generated.
				dcmetautil.generateMetaData();
				dcmetautil.addOrUpdateMasterRepositoryForAllCustomers(
						"globalmetadata", null,
						"global-meta-data.xml",
						DCMetaDataUtil.DS_PREGLOBAL_DATA);
				dcmetautil.generateMasterMetaDataForAllCustomers();

				ArrayList loginIDs = null;
				if (loginIDs == null || loginIDs.isEmpty()) {
					try {
						EPMPatchUtil.getInstance()
								.addOrUpdateServerApplications();
					} catch (Exception e) {
						logger.log(Level.WARNING, null, e);
					}
				}

			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"Caught exception while generating patch scan zip", e); // No i18n
		}

	}
	/**
	 * The platform value picks the sequence: 1, 2 and 3 each run generators ending in
	 * createPatchScanDataZip for that platform, and any other value only logs the start message.
	 * An exception at any call skips the rest of that sequence and is logged at WARNING.
	 */
	private void generateAllPatchXMLs(Integer platform,
			Integer generationType) {
		try {
			logger.log(Level.INFO,
					"*******************Started Generating Patch Scan Data XMLs*****************************"); // No i18n
            if (platform.intValue() == 1) {
                logger.log(Level.INFO,
                        "*******************Started Generating Patch Resources,windows applications XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .generatePatchResources(1);
                ScanXmlGenerator
                        .generatePatchResources(1);
                ScanXmlGenerator
                        .generateAllPatchScanXML(1);
                logger.log(Level.INFO,
                        "*******************Completed Generating windows Patch Scan Data XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .generateDependencyXML(1);
                // The platform-1 sequence also builds dependency XML and local
                // component-details.xml resources before zipping.
                ScanXmlGenerator.generateLocalPatchResources(
                		1,
                        "component-details.xml");
                ScanXmlGenerator
                        .createPatchScanDataZip(1);
                logger.log(Level.INFO,
                        "*******************Completed Generating windows Patch Scan Data ZIP*****************************"); // No i18n
			} else if (platform.intValue() == 2) {
                logger.log(Level.INFO,
                        "*******************Started Generating Patch Resources,mac applications XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .generatePatchResources(2);
                ScanXmlGenerator
                        .generateAllPatchScanXML(2);
                logger.log(Level.INFO,
                        "*******************Completed Generating mac Patch Scan Data XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .generateDependencyXML(2);
                ScanXmlGenerator
                        .createPatchScanDataZip(2);
                logger.log(Level.INFO,
                        "*******************Completed Generating mac Patch Scan Data ZIP*****************************"); // No i18n
			} else if (platform.intValue() == 3) {
                logger.log(Level.INFO,
                        "*******************Started Generating Patch Resources,linux applications XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .generatePatchResources(3);
                ScanXmlGenerator
                        .generateAllPatchScanXML(3);
                logger.log(Level.INFO,
                        "*******************Completed Generating linux Patch Scan Data XMLs*****************************"); // No i18n
                ScanXmlGenerator
                        .createPatchScanDataZip(3);
                logger.log(Level.INFO,
                        "*******************Completed Generating linux Patch Scan Data ZIP*****************************"); // No i18n
                // debian
                logger.log(Level.INFO,
                        "*******************Started Generating Patch Resources,linux debian applications XMLs*****************************"); // No
                                                                                                                                           // i18n
                ScanXmlGenerator
                        .generatePatchResources(3);
                ScanXmlGenerator
                        .generateAllPatchScanXML(3);
                logger.log(Level.INFO,
                        "*******************Completed Generating linux  debian Patch Scan Data XMLs*****************************"); // No
                                                                                                                                  // i18n
                ScanXmlGenerator
                        .createPatchScanDataZip(3);
                logger.log(Level.INFO,
                        "*******************Completed Generating linux debian Patch Scan Data ZIP*****************************"); // No
                                                                                                                                  // i18n
			}
		} catch (Exception ee) {
			logger.log(Level.WARNING,
					"Caught exception while generating patch scan zip", ee); // No i18n
		}

	}

	/**
	 * Clears sql_sync_inprogress unconditionally, then, if dbupdate_inprogress is "true" in any
	 * letter case, runs a DCTaskExecutor immediately with operationType "5", the same value the
	 * daily scheduler is created with. A failing run is logged on its own, so
	 * offline_task_inprogress is still cleared.
	 */
	private void resetInProgressParameters() {
        try {
            DBSyncHandler.updateStaticCrawlerParam("sql_sync_inprogress",
                    "false");
            String dbupdate_inprogress = DBSyncHandler
                    .getStaticCrawlerParam("dbupdate_inprogress");
            if ("true".equalsIgnoreCase(dbupdate_inprogress)) {
                String opType = new String(
                        Integer.toString(5));
                Properties prop = new Properties();
                prop.put("operationType", opType);

                DCTaskExecutor scheduler = new DCTaskExecutor();
                try {
                    scheduler.executeNow(prop);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
            PatchUtil.getInstance();
            PatchUtil.updateCrawlerParam("offline_task_inprogress", "false");
        } catch (Exception e) {
			logger.log(Level.WARNING,
					"Caught exception while resetting inprogress parameters", e); // No
																					// i18n
		}

	}
}
