/*
 * Runs as a scheduled task that installs the agent on the machine hosting the server. It writes
 * the agent zip bytes from DownloadAgentHandler under server.home/webapps/BrowserManager/agentZip,
 * then extracts them with bin/7za.exe. It then writes installAgent.bat, which runs msiexec
 * silently with a verbose log, and runs that batch through bin/runAsAdmin.exe. Each step uses the
 * folder the step before it produced, and the first exception stops the chain. In every case a
 * follow-up task is scheduled to delete the agentZip folder 24 hours later.
 */
package com.me.bmp.agent;

import com.me.bmp.webclient.som.DownloadAgentHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the method to install agent in Server Machine(Windows) 
 * and the MSI log file will be generate.
 * 
 */
public class BSPAgentInstallInServerMachine implements SchedulerExecutionInterface {
	
	/**
	 * Archive name used when the bytes are written and again as the extract source, so both steps
	 * must agree on it.
	 */
	private static final String BSPAGENTZIP = "BrowserSecurityPlusAgent.zip";
	private static Logger logger = Logger.getLogger("BMPServiceLogger");
	
	/**
	 * 
	 *  Installing the Agent in Server Machine automatically
	 */
	public void executeTask(Properties taskInfo) {
		// Exceptions from any of the four install steps, including the RuntimeExceptions thrown
		// for a failed unzip or batch write, end up in the catch below.
		try {
			logger.log(Level.INFO,"Async method to Install Agent Called");
			installAgentInServerRunningMachine();			
		} catch(Exception ex) {
			// A failure anywhere in the chain is recorded as a tracking parameter set to "true".
			// The exception is logged and not rethrown.
			logger.log(Level.SEVERE, "Agent Installation Failed for Non Server OS Machine", ex);
			METrackerUtil.addOrUpdateMETrackParams("Automatic_Agent_Install_Failed", Boolean.TRUE.toString());
		} finally {
			// Cleanup is scheduled in finally so the files are removed after a failed run too; an
			// exception from the scheduling call itself is outside the try and propagates to the
			// scheduler.
			removeAgentInstallFiles();
			
		}
		
	}
	
	/**
	 * Agent installation for the non Server OS selected
	 * @throws Exception
	 */
	private static void installAgentInServerRunningMachine() throws Exception {
		
		// new File(null) throws NullPointerException, so an unset server.home fails here before
		// anything touches disk; the canonical form resolves relative segments such as "..".
		final String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
		String agentZIpFileDownloadPath = serverHome +File.separator+ "webapps"+File.separator+"BrowserManager"+File.separator+"agentZip";	
		String agentZipExtractedFolderPath = agentZIpFileDownloadPath +File.separator+ "BrowserSecurityPlusAgent"; 
		
		// The order matters: the zip must exist before extraction, and the extracted folder must
		// exist before installAgent.bat can be written into it and run.
		getAgentZip(agentZIpFileDownloadPath);
		unZipAgentZipFile(agentZIpFileDownloadPath, agentZipExtractedFolderPath);
		createAgentInstallBatchFile(agentZipExtractedFolderPath);
		executeInstallAgentBatchFile(agentZipExtractedFolderPath);
		
	}
	
	
	/**
	 * To create batch file to install agent in the server 
	 * @param agentZipExtractedFolderPath
	 */
	private static void createAgentInstallBatchFile(String agentZipExtractedFolderPath) {
		logger.log(Level.INFO, "BSPAgentInstallInServerMachine.createAgentInstallBatchFile() method is called");
		
		// The MSI and log paths are wrapped in double quotes so a path with spaces stays one
		// argument; start /wait keeps the batch blocked until msiexec ends, /qn suppresses the UI
		// and /lv writes a verbose log into the extracted folder.
		String installAgentCommand  = "@echo off\n"+ "call start /wait msiexec /i \""  +agentZipExtractedFolderPath +File.separator+ "BrowserSecurityPlusAgent.msi\" "+
		                              "/qn "+ "ENABLESILENT=yes "+ "REBOOT=ReallySuppress "+ "INSTALLSOURCE=AutoInstall "+  "/lv \"" + 
		                              agentZipExtractedFolderPath +File.separator+"AgentInstallLog.txt \"\n";
		// Ends the batch with the current ERRORLEVEL as its exit code, which waitFor in
		// executeInstallAgentBatchFile then receives.
		String cmd = "\n EXIT /B \"%ERRORLEVEL%\"";
		
		logger.log(Level.INFO, "BSPAgentInstallInServerMachine.createAgentInstallBatchFile() -- Batch File Data : \n"+installAgentCommand);
		
		// Write failures are logged inside the writer and rethrown, so the run step does not go ahead.
		writeBatchFileUsingFileWriter(installAgentCommand+cmd, agentZipExtractedFolderPath);
		
		
	
	}
	
	
	
	
	
	
	/**
	 * To Execute the install agent batch File for the non Server OS
	 * @param agentZipExtractedFolderPath
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	private static void executeInstallAgentBatchFile(String agentZipExtractedFolderPath) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		
		logger.log(Level.INFO, "BSPAgentInstall : Adding the command Array to execute agent installation");
		// The launcher comes from server.home/bin and takes the batch path as its argument; both
		// entries carry their own double quotes.
		command.add("\""+new File(System.getProperty("server.home")).getCanonicalPath()+File.separator+"bin"+File.separator+"runAsAdmin.exe"+"\"");
		command.add("\""+agentZipExtractedFolderPath +File.separator+ "installAgent.bat"+"\"");
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		try {
			logger.log(Level.INFO, " --- Agent installation is started! ---- ");
			// The started flag is written before the process is launched, so it is recorded even
			// when start throws.
			METrackerUtil.addOrUpdateMETrackParams("Automatic_Agent_Install_Started", Boolean.TRUE.toString());
			Process pr = processBuilder.start();
			// waitFor blocks with no timeout until the batch exits, so the task thread stays busy
			// for the whole MSI install.
			int pbErrorCode = pr.waitFor();
			// The process has already ended here, so destroy has nothing to stop and exitValue
			// returns the same code as waitFor; the code is only logged and no branch depends on
			// it.
			pr.destroy();
			int pbExitValue = pr.exitValue();
			logger.log(Level.INFO, " --- Agent installation Process Completed ---- ");
			logger.log(Level.INFO, "executeInstallAgentBatchFile() -- pbErrorCode : "+pbErrorCode+"  pbExitValue : "+pbExitValue);
			
		}
		catch (IOException ex) {
			// Each branch logs and rethrows the same exception; the final Exception branch also
			// catches runtime errors such as those from the tracking call.
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: IOException  ---- Unable to Install Agent --- ", ex);
			throw ex;
		} catch (InterruptedException ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: InterruptedException  ---- Unable to install Agent --- ", ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: Exception  ---- Unable to install Agent --- ", ex);
			throw ex;
		}

	}
	
	
	
	/**
	 * Builds the whole zip in memory before touching disk, then writes it to agentZip; an existing
	 * zip is truncated and overwritten by FileOutputStream.
	 */
	private static void getAgentZip(String agentZIpFileDownloadPath) throws IOException {
		
		logger.log(Level.INFO, "BSPAgentInstallInServerMachine : getAgentZip method Called");
		DownloadAgentHandler handler = new DownloadAgentHandler();
		byte[] downloadAgentBytesToWrite = handler.createAgentZipBytes();
		FileOutputStream fout = null;
		try {
			// Directory and empty file are created only when the agentZip path is missing; on
			// later runs the existing folder is reused.
			if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(agentZIpFileDownloadPath)){
				ApiFactoryProvider.getFileAccessAPI().createDirectory(agentZIpFileDownloadPath);
				ApiFactoryProvider.getFileAccessAPI().createNewFile(agentZIpFileDownloadPath + File.separator + BSPAGENTZIP);
			}
			fout = new FileOutputStream(agentZIpFileDownloadPath + File.separator + BSPAGENTZIP);
			fout.write(downloadAgentBytesToWrite);
			logger.log(Level.INFO, "BSPAgentInstallInServerMachine.getAgentZip() --  Agent ZIP created Successfully");
		}catch(FileNotFoundException ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: FileNotFoundException -- ", ex);
			throw ex;
			
		}catch (IOException ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: IOException  -- ", ex);
			throw ex;
		} finally {
			// A failed close is only logged, so a write that already succeeded is not reported as
			// a failure.
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: IOException  while closing the stream -- ", ex);
			}
		}
		
	}
	
	
	/**
	 * Unlike the other paths, the tool path here uses server.home as given, without canonicalising
	 * it.
	 */
	private static void unZipAgentZipFile(String agentZIpFileDownloadPath,String agentZipExtractedFolderPath) throws Exception{
		logger.log(Level.INFO," -- BSPAgentInstallInServerMachine.unZipAgentZipFile() method is called");
		String sevenZipExeLoc = System.getProperty("server.home")+File.separator+"bin"+File.separator+"7za.exe";
		// Deletes a previously extracted folder so files from an earlier run do not mix with the
		// new ones.
		if( ApiFactoryProvider.getFileAccessAPI().isDirectory(agentZipExtractedFolderPath)){
			ApiFactoryProvider.getFileAccessAPI().forceDeleteDirectory(agentZipExtractedFolderPath);
		}
		int pbErrorCode;
		int pbExitValue;
		// x extracts with folder structure, -o names the output folder with no space after the
		// switch, and -r recurses.
		ProcessBuilder pb = new ProcessBuilder(sevenZipExeLoc,"x", agentZIpFileDownloadPath+File.separator+BSPAGENTZIP,"-o"+agentZipExtractedFolderPath,"-r");
		Process process;
		try {
			process = pb.start();
			pbErrorCode = process.waitFor();
			pbExitValue = process.exitValue();
			process.destroy();
			logger.log(Level.INFO, "BSPAgentInstallInServerMachine.unZipAgentZipFile() -- pbErrorCode : "+pbErrorCode+"  pbExitValue : "+pbExitValue);
			logger.log(Level.INFO, "BSPAgentInstallInServerMachine.unZipAgentZipFile() -- Agennt File Unzip Completed ");
			// A nonzero exit code from the extractor stops the chain before the batch file is
			// written.
			if (pbErrorCode != 0) {
				throw new RuntimeException("BSPAgentInstallInServerMachine.unZipAgentZipFile() --  Could not unzip the Agent file -- ");
			}
		
		} catch(IOException ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: IOException  ---- Unable to Install Agent --- ", ex);
			throw ex;
		} catch (InterruptedException ex) {
			logger.log(Level.SEVERE, "BSPAgentInstallInServerMachine: InterruptedException  ---- Unable to install Agent --- ", ex);
			throw ex;
		} 
		
	}

	
	
	/**
	 * Schedules RemoveAgentAutomaticInstallFolder by class name; the delay is carried as
	 * schedulerTime, an absolute time in milliseconds.
	 */
	private static void removeAgentInstallFiles(){
		logger.log(Level.INFO, "BSPAgentInstallInServerMachine : remove files scheduled after 24 hrs");
		HashMap taskInfoMap = new HashMap();
		taskInfoMap.put("taskName", "deleteAgentInServer");
		// For example, 24 hours adds 86,400,000 ms to the current time; the long sum is autoboxed
		// into the raw map.
		taskInfoMap.put("schedulerTime",System.currentTimeMillis() + convertHourToMilliSecond(24));
		Properties userProps = new Properties();
		ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.me.bmp.agent.RemoveAgentAutomaticInstallFolder", taskInfoMap, userProps);
		
	}

	
	/**
	 * Writes installAgent.bat into the extracted folder, replacing any existing file, using the
	 * platform default charset.
	 */
	private static void writeBatchFileUsingFileWriter(String data, String agentZipExtractedFolderPath) {
        File file = new File(agentZipExtractedFolderPath +File.separator+ "installAgent.bat");
        FileWriter fr = null;
        try {
            fr = new FileWriter(file);
            fr.write(data);
            logger.log(Level.INFO,"BSPAgentInstallInServerMachine -- Batch File created!!!");
        } catch (IOException e) {
            logger.log(Level.SEVERE, null, e);
            // Wrapping in an unchecked exception lets createAgentInstallBatchFile go without a
            // throws clause while executeTask still catches the failure.
            throw new RuntimeException("BSPAgentInstallInServerMachine.writeBatchFileUsingFileWriter() -- Could not write the batch file -- ", e);
        } finally {
            //close resources
            try {
                if (fr != null) {
                    fr.flush(); fr.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, null, e);
            }
        }
    }
	
	
	private static long convertHourToMilliSecond(int hours) {
		// The 1L factor makes the whole product long arithmetic, so large hour counts cannot
		// overflow int; 24 gives 86,400,000.
		return 1L * hours * 60 * 60 * 1000;
	}

}
