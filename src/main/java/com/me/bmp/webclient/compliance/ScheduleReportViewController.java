/*
 * Shapes the table-backed query of a scheduled-report list so that it shows only tasks whose
 * reports belong to the application named BSP. setCriteria joins ScheduleRepTask through the
 * report, category and module tables to DMApplication and filters on that application's name. It
 * then groups by the task columns the list shows and calls the parent setCriteria last. Each call
 * adds these joins again to the query it is given.
 */
package com.me.bmp.webclient.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;

import java.util.ArrayList;
import java.util.List;

public class ScheduleReportViewController extends BSPEmberTableController {
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        //Adding joins

        selectQuery.addJoin(new Join("ScheduleRepTask","ScheduleRepToReportRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},2));
        // Each Join pairs source columns with target columns, e.g.
        // ScheduleRepToReportRel.REPORT_ID with ViewParams.VIEW_ID, and every join here passes the
        // same join type, 2.
        selectQuery.addJoin(new Join("ScheduleRepToReportRel","ViewParams",new String[]{"REPORT_ID"},new String[]{"VIEW_ID"},2));

        selectQuery.addJoin(new Join("ViewParams","ReportSubCategory",new String[]{"SUB_CATEGORY_ID"},new String[]{"SUB_CATEGORY_ID"},2));
        selectQuery.addJoin(new Join("ReportSubCategory","ReportCategory",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2));
        selectQuery.addJoin(new Join("ReportCategory","ReportModuleRelation",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2));
        // At this link the column names differ: ReportModuleRelation.MODULE_ID is matched to
        // DMApplnToDCUserModRel.DC_MODULE_ID.
        selectQuery.addJoin(new Join("ReportModuleRelation","DMApplnToDCUserModRel",new String[]{"MODULE_ID"},new String[]{"DC_MODULE_ID"},2));
        selectQuery.addJoin(new Join("DMApplnToDCUserModRel","DMApplication",new String[]{"DMAPPLICATION_ID"},new String[]{"DMAPPLICATION_ID"},2));

        //Adding Criteria
        Criteria cr = new Criteria(new Column("DMApplication","DMAPPLICATION_NAME"),"BSP", QueryConstants.EQUAL);
        // The application-name match is the only condition set here. The joins above are what tie
        // each scheduled task to an application name.
        selectQuery.setCriteria(cr);

        //Adding GroupBy
        List<Column> columnList = new ArrayList<Column>();
        // Grouping by every listed task, schedule and report-task column collapses rows that share
        // all these values, such as those produced when one task joins to several reports,
        // categories or modules.
        columnList.add(Column.getColumn("TaskDetails","TASK_ID"));
        columnList.add(Column.getColumn("TaskDetails","TASKNAME"));
        columnList.add(Column.getColumn("TaskDetails","OWNER"));
        columnList.add(Column.getColumn("TaskDetails","CREATIONTIME"));
        columnList.add(Column.getColumn("TaskDetails","STARTTIME"));
        columnList.add(Column.getColumn("TaskDetails","COMPLETIONTIME"));
        columnList.add(Column.getColumn("TaskDetails","STATUS"));
        columnList.add(Column.getColumn("ScheduledTaskDetails","REPEAT_FREQUENCY"));
        columnList.add(Column.getColumn("ScheduledTaskDetails","SCHEDULER_CLASS_ID"));
        columnList.add(Column.getColumn("ScheduleRepTask","REPORT_FORMAT"));
        columnList.add(Column.getColumn("ScheduleRepTask","EMAIL_ADDRESS"));
        columnList.add(Column.getColumn("ScheduleRepTask","CUSTOMER_ID"));
        GroupByClause groupByClause = new GroupByClause(columnList);
        selectQuery.setGroupByClause(groupByClause);

        // The parent setCriteria runs after the joins, the filter and the grouping are all in
        // place on the query.
        super.setCriteria(selectQuery, viewCtx);
    }
}
