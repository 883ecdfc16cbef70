-- Stand-in for the host's patch database tables (H2 2.x; the host is not in this repository): the
-- columns the patch database sync (com.adventnet.sym.server.crawler.DBSyncHandler) fills from the
-- module files of the patch database server, and the parameters of the patch service. The host
-- start runs this file after host-schema.sql on first start of an empty database.
--
-- Patch database modules and their tables (DBSyncHandler):
--   bsp-details            PatchDetails, PMPatchType, DCSupportedApplications, PatchDependency
--   patch-scan-details-bsp PatchScanDetails
--   component-details      Components (a module table, bmp-schema.sql)

-- One row per patch. SEVERITYID: 1 low, 2 moderate, 3 important, 4 critical. UPDATED: when the
-- patch database last changed the patch; SUPPORTEDTIME: when a fix became available (null: none).
ALTER TABLE PatchDetails ADD COLUMN PATCHID BIGINT NOT NULL;
ALTER TABLE PatchDetails ADD PRIMARY KEY (PATCHID);
ALTER TABLE PatchDetails ADD COLUMN BULLETINID VARCHAR;
ALTER TABLE PatchDetails ADD COLUMN PATCHNAME VARCHAR;
ALTER TABLE PatchDetails ADD COLUMN SEVERITYID INTEGER;
ALTER TABLE PatchDetails ADD COLUMN RELEASEDTIME BIGINT;

-- The platform and type of each patch. PLATFORM_ID: 1 Windows, 2 Mac, 3 Linux. PATCH_TYPE: 1 a
-- patch of the browser's vendor, 2 a third-party patch.
ALTER TABLE PMPatchType ADD COLUMN PATCHID BIGINT NOT NULL;
ALTER TABLE PMPatchType ADD PRIMARY KEY (PATCHID);
ALTER TABLE PMPatchType ADD COLUMN PATCH_TYPE INTEGER;

-- The applications the patch database covers.
ALTER TABLE DCSupportedApplications ADD COLUMN APP_ID BIGINT NOT NULL;
ALTER TABLE DCSupportedApplications ADD PRIMARY KEY (APP_ID);
ALTER TABLE DCSupportedApplications ADD COLUMN APP_NAME VARCHAR;
ALTER TABLE DCSupportedApplications ADD COLUMN APP_VERSION VARCHAR;
ALTER TABLE DCSupportedApplications ADD COLUMN VENDOR_NAME VARCHAR;
ALTER TABLE DCSupportedApplications ADD COLUMN PLATFORM_ID INTEGER;

-- A patch that needs another patch installed first.
CREATE TABLE PatchDependency (
    PATCHID BIGINT NOT NULL,
    DEPENDS_ON_PATCHID BIGINT NOT NULL,
    PRIMARY KEY (PATCHID, DEPENDS_ON_PATCHID)
);

-- What agents scan for: the patch applies to the product (PRODUCTID, the browser ids of Browsers)
-- at the service pack, and FIXED_VERSION is the first version that has the fix.
CREATE TABLE PatchScanDetails (
    PATCHID BIGINT NOT NULL,
    PRODUCTID INTEGER NOT NULL,
    SERVICE_PACK_ID INTEGER NOT NULL,
    FIXED_VERSION VARCHAR,
    PRIMARY KEY (PATCHID, PRODUCTID, SERVICE_PACK_ID)
);

-- Parameters of the patch database sync (DBSyncHandler.get/updateStaticCrawlerParam), e.g.
-- dbupdate_inprogress, sql_sync_inprogress, db_update, WINDOWS_LAST_RELEASE_TIME.
CREATE TABLE StaticCrawlerParams (
    PARAM_NAME VARCHAR NOT NULL,
    PARAM_VALUE VARCHAR,
    PRIMARY KEY (PARAM_NAME)
);

-- Parameters of the patch service's offline tasks (PatchUtil.updateCrawlerParam).
CREATE TABLE CrawlerParams (
    PARAM_NAME VARCHAR NOT NULL,
    PARAM_VALUE VARCHAR,
    PRIMARY KEY (PARAM_NAME)
);
