package com.me.bmp.webclient.reports.schedulereport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.bmp.server.reports.BSPReportInvokerImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one scheduled report (created by ScheduleReportHandler under this class name). For each
 * report of the task (ScheduleRepToReportRel: the view REPORT_ID with its CriteriaColumnDetails) a
 * file is made in the task's REPORT_FORMAT with its REDACT_TYPE, and the files are mailed to
 * EMAIL_ADDRESS with SUBJECT and CONTENT: as attachments when DELIVERY_FORMAT asks for them and,
 * with DELIVERY_FLAG set, their total size is within ATTACHMENT_LIMIT (MB); otherwise as download
 * links (BSPReportInvokerImpl, served by ExportDownloader). The run is recorded in TaskDetails
 * (RUNNING, then COMPLETED or FAILED with the reason).
 */
public class ScheduleReportTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /** DELIVERY_FORMAT (attach_format) of reports sent as mail attachments. */
    private static final int DELIVERY_AS_ATTACHMENT = 1;

    private static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * The task comes as "taskID" (String) or "taskId" (Long), as the host scheduler hands its
     * tasks to the module (see BSPUpdateDBTaskUtil).
     */
    @Override
    public void executeTask(Properties taskProps) {
        Long taskId = null;
        if (taskProps.get("taskID") != null) {
            taskId = Long.valueOf(String.valueOf(taskProps.get("taskID")));
        } else if (taskProps.get("taskId") != null) {
            taskId = (Long) taskProps.get("taskId");
        }
        if (taskId == null) {
            logger.log(Level.WARNING, "Scheduled report started without a task id: {0}", taskProps);
            return;
        }
        logger.log(Level.INFO, "Scheduled report task {0} started", taskId);
        updateTaskDetails(taskId, "RUNNING", false, "");
        try {
            runReport(taskId);
            updateTaskDetails(taskId, "COMPLETED", true, "");
            logger.log(Level.INFO, "Scheduled report task {0} completed", taskId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Scheduled report task " + taskId + " failed", ex);
            updateTaskDetails(taskId, "FAILED", true, String.valueOf(ex.getMessage()));
        }
    }

    private void runReport(Long taskId) throws Exception {
        final SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
        taskQuery.addJoin(new Join("ScheduleRepTask", "ScheduleRepToReportRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        taskQuery.addJoin(new Join("ScheduleRepToReportRel", "SRToCriteriaRel", new String[]{"SCHEDULE_REP_ID"}, new String[]{"SCHEDULE_REP_ID"}, Join.LEFT_JOIN));
        taskQuery.addJoin(new Join("SRToCriteriaRel", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.LEFT_JOIN));
        taskQuery.addSelectColumn(new Column(null, "*"));
        taskQuery.setCriteria(new Criteria(new Column("ScheduleRepTask", "TASK_ID"), taskId, QueryConstants.EQUAL));
        final DataObject taskDO = DataAccess.get(taskQuery);
        final Row taskRow = taskDO.getRow("ScheduleRepTask");
        if (taskRow == null) {
            throw new IllegalStateException("No scheduled report for task " + taskId);
        }

        final List<File> reportFiles = new ArrayList<File>();
        final Iterator reportRows = taskDO.getRows("ScheduleRepToReportRel");
        while (reportRows.hasNext()) {
            final Row reportRow = (Row) reportRows.next();
            final List<Row> criteriaRows = new ArrayList<Row>();
            final Iterator criteriaRelRows = taskDO.getRows("SRToCriteriaRel", new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), reportRow.get("SCHEDULE_REP_ID"), QueryConstants.EQUAL));
            while (criteriaRelRows.hasNext()) {
                final Row criteriaRelRow = (Row) criteriaRelRows.next();
                final Row criteriaRow = taskDO.getRow("CriteriaColumnDetails", new Criteria(new Column("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"), criteriaRelRow.get("CRITERIA_COLUMN_ID"), QueryConstants.EQUAL));
                if (criteriaRow != null) {
                    criteriaRows.add(criteriaRow);
                }
            }
            reportFiles.add(createReportFile(taskId, taskRow, reportRow, criteriaRows));
        }

        String content = (String) taskRow.get("CONTENT");
        final List<File> attachments = new ArrayList<File>();
        if (sendAsAttachments(taskRow, reportFiles)) {
            attachments.addAll(reportFiles);
        } else {
            final StringBuilder links = new StringBuilder(content == null ? "" : content);
            final BSPReportInvokerImpl reportInvoker = new BSPReportInvokerImpl();
            for (final File reportFile : reportFiles) {
                links.append("\n").append(reportInvoker.getDownloadUrlForFile(reportFile));
            }
            content = links.toString();
        }
        sendMail((String) taskRow.get("EMAIL_ADDRESS"), (String) taskRow.get("SUBJECT"), content, attachments);
    }

    private boolean sendAsAttachments(Row taskRow, List<File> reportFiles) {
        final Integer deliveryFormat = (Integer) taskRow.get("DELIVERY_FORMAT");
        if (deliveryFormat == null || deliveryFormat.intValue() != DELIVERY_AS_ATTACHMENT) {
            return false;
        }
        if (!Boolean.TRUE.equals(taskRow.get("DELIVERY_FLAG"))) {
            return true;
        }
        long totalSize = 0L;
        for (final File reportFile : reportFiles) {
            totalSize += reportFile.length();
        }
        final Integer attachmentLimit = (Integer) taskRow.get("ATTACHMENT_LIMIT");
        return attachmentLimit != null && totalSize <= attachmentLimit.longValue() * BYTES_PER_MB;
    }

    /**
     * Renders the view REPORT_ID (REPORT_TYPE) with the criteria into a file of REPORT_FORMAT with
     * REDACT_TYPE, through the host's scheduled report framework, which writes it under the
     * server's webapps folder (where BSPReportInvokerImpl and ExportDownloader find it).
     */
    private File createReportFile(Long taskId, Row taskRow, Row reportRow, List<Row> criteriaRows) throws Exception {
        final Integer reportFormat = (Integer) taskRow.get("REPORT_FORMAT");
        final Integer redactType = (Integer) taskRow.get("REDACT_TYPE");
        return ScheduleReportUtil.getInstance().createReportFile((Long) reportRow.get("REPORT_ID"), ((Integer) reportRow.get("REPORT_TYPE")).intValue(),
                criteriaRows, reportFormat.intValue(), redactType == null ? 0 : redactType.intValue(), taskId);
    }

    /**
     * Mails the report through the host's mail server settings.
     */
    private void sendMail(String toAddress, String subject, String content, List<File> attachments) throws Exception {
        ApiFactoryProvider.getMailSettingAPI().sendMail(toAddress, subject, content, attachments);
    }

    private void updateTaskDetails(Long taskId, String status, boolean setCompletionTime, String remarks) {
        try {
            final Properties prop = new Properties();
            prop.setProperty("STATUS", status);
            if (setCompletionTime) {
                prop.put("COMPLETIONTIME", System.currentTimeMillis());
            } else {
                prop.put("STARTTIME", System.currentTimeMillis());
            }
            prop.put("REMARKS", remarks);
            TaskUtil.getInstance().updateTaskDetails(taskId, prop);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Task details of scheduled report task " + taskId + " not updated", ex);
        }
    }
}
