-- The host's table views (home/conf/BrowserManager/views): the keys and rows of the status
-- definitions the views join, and the agent-install error tables the computer views read.
-- Runs after host-schema.sql on first start of an empty database.

-- The status of a collection on a computer or group (CollnToResources.STATUS,
-- GroupToProfileHistory.COLLECTION_STATUS), by the groups GroupAssociatedProfileTransformer
-- shows. The association views filter on STATUS_NAME / LABEL.
ALTER TABLE ConfigStatusDefn ADD COLUMN IF NOT EXISTS STATUS_ID INTEGER;
MERGE INTO ConfigStatusDefn (STATUS_ID, STATUS_NAME, LABEL) KEY (STATUS_ID) VALUES
    (2, 'inprogress', 'inprogress'),
    (3, 'inprogress', 'inprogress'),
    (12, 'inprogress', 'inprogress'),
    (18, 'inprogress', 'inprogress'),
    (4, 'success', 'success'),
    (6, 'success', 'success'),
    (7, 'failed', 'failed'),
    (9, 'succeeded_with_error', 'succeeded_with_error'),
    (11, 'succeeded_with_error', 'succeeded_with_error');

-- The publish state of a profile's collection (CollectionStatus.PROFILE_COLLECTION_STATUS).
-- The profile lists filter on STATUS_DEF (profile_status).
ALTER TABLE ProfileStatusDefinition ADD COLUMN IF NOT EXISTS STATUS_ID INTEGER;
MERGE INTO ProfileStatusDefinition (STATUS_ID, STATUS_DEF) KEY (STATUS_ID) VALUES
    (1, 'draft'),
    (110, 'published');

-- The error code of a computer's last agent install, and the help page of an error code.
CREATE TABLE IF NOT EXISTS ManagedComputerToErrCode (
    RESOURCE_ID BIGINT NOT NULL,
    ERROR_CODE INTEGER,
    PRIMARY KEY (RESOURCE_ID)
);

CREATE TABLE IF NOT EXISTS ErrorCodeToKBUrl (
    ERROR_CODE INTEGER NOT NULL,
    KB_URL VARCHAR,
    PRIMARY KEY (ERROR_CODE)
);

-- Until when an integration API key is valid (epoch milliseconds); BSPIntegStatusTransformer.
ALTER TABLE APIKeyInfo ADD COLUMN IF NOT EXISTS VALIDITY BIGINT;

-- Where the module's report views (ViewParams, host-settings.sql) sit in the host's report
-- catalogue: a sub-category of a category of the module Configurations (host-auth.sql) of the
-- application BSP. The scheduled-reports view (ScheduleReportViewController) follows a scheduled
-- report's views along this chain to the application.
MERGE INTO DMApplication (DMAPPLICATION_ID, DMAPPLICATION_NAME) KEY (DMAPPLICATION_ID) VALUES (1, 'BSP');
MERGE INTO DMApplnToDCUserModRel (DMAPPLICATION_ID, DC_MODULE_ID) KEY (DMAPPLICATION_ID, DC_MODULE_ID) VALUES (1, 1);
MERGE INTO ReportCategory (CATEGORY_ID) KEY (CATEGORY_ID) VALUES (1);
MERGE INTO ReportModuleRelation (CATEGORY_ID, MODULE_ID) KEY (CATEGORY_ID, MODULE_ID) VALUES (1, 1);
MERGE INTO ReportSubCategory (SUB_CATEGORY_ID, CATEGORY_ID) KEY (SUB_CATEGORY_ID) VALUES (1, 1);
UPDATE ViewParams SET SUB_CATEGORY_ID = 1 WHERE VIEW_ID IN (64001, 64002);
