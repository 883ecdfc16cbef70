/*
 * Formats three scheduled-report columns chosen by case-insensitive alias: report format and task
 * status go into a JSON PAYLOAD under reportType and statusType, and the scheduler column's VALUE
 * becomes the schedule's next run time. A null cell value writes nothing, and errors, such as a
 * task id that is not a Long, are logged rather than thrown.
 */
package com.me.bmp.webclient.transformers.reports;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ScheduleReportTypeCellTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            Object propsValue = tableContext.getPropertyValue();
            // The task id comes from the same row's TaskDetails.TASK_ID column and is used only by
            // the scheduler branch.
            Object taskid = tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID");
            if (propsValue != null) 
            {
            	logger.log(Level.FINE, "propsValue value and columnalais value is {0},{1} ", new Object[]{propsValue.toString(), columnalais});

                // One JSON object serves all branches, but an alias matches at most one of them,
                // so each PAYLOAD holds a single key.
                JSONObject json = new JSONObject();
                if (columnalais.equalsIgnoreCase("ScheduleRepTask.REPORT_FORMAT")) 
                {
                    json.put("reportType", propsValue);
                    columnProperties.put("PAYLOAD", json);
                }
                
                if(columnalais.equalsIgnoreCase("ScheduledTaskDetails.SCHEDULER_CLASS_ID")) 
                {
                	 String schedulerName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask((Long)taskid);
                	 Long nextRunTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schedulerName);
                	 if(nextRunTime == -1){
                		 columnProperties.put("VALUE", "--");
                	 }
                	 else{
                		 // The Long is taken as epoch milliseconds in the default time zone and
                		 // locale, giving month abbreviation, day, comma, year, then 12-hour time
                		 // with an AM/PM marker.
                		 String dateValue = new SimpleDateFormat("MMM dd,yyyy hh:mm aa").format(nextRunTime);
                		 columnProperties.put("VALUE", dateValue);
                	 }
                }
                
                if(columnalais.equalsIgnoreCase("TaskDetails.STATUS")) 
                {
                    json.put("statusType", propsValue);
                    columnProperties.put("PAYLOAD", json);
                }
                
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
