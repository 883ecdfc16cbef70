package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.tools.zcutil.ZCDataHandler;

import java.util.Properties;

/**
 * Stand-in for the host's usage-tracking task: has the product's usage-tracking class (the plug-in
 * tracker) upload its data, then uploads the product's evaluation details (the plug-in
 * evaluation.tracker, when set) as input "inputevaluator".
 */
public class METrackerTask implements SchedulerExecutionInterface {

    @Override
    public void executeTask(final Properties props) {
        final String className = host.Plugins.className("tracker");
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No usage-tracking class is set (plug-in tracker)");
        }
        try {
            ((ZCDataHandler) Class.forName(className.trim()).getDeclaredConstructor().newInstance()).uploadData();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot run the usage tracker " + className + ": " + ex, ex);
        }
        final String evaluation = host.Plugins.className("evaluation.tracker");
        if (evaluation != null && !evaluation.trim().isEmpty()) {
            try {
                final EvaluationTrackHandler handler = (EvaluationTrackHandler) Class.forName(evaluation.trim()).getDeclaredConstructor().newInstance();
                host.Sql.update("INSERT INTO METrackerUploads (INPUT_NAME, TRACKER_CLASS, DATA, UPLOAD_TIME) VALUES (?, ?, ?, ?)", "inputevaluator",
                        evaluation.trim(), handler.getEvaluatorInfoJSON().toString(), System.currentTimeMillis());
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot upload the evaluation details of " + evaluation + ": " + ex, ex);
            }
        }
    }
}
