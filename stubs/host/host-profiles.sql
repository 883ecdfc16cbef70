-- The host's profile framework: the columns its Profile rows carry beyond those in
-- host-schema.sql, the error code of a collection on a resource, and the configurations
-- (payload kinds) it knows. Runs after host-schema.sql on first start of an empty database.

-- Set by ProfileHandler.addOrUpdateProfile from the profile JSON of a create or modify.
ALTER TABLE Profile ADD COLUMN PROFILE_DESCRIPTION VARCHAR;
ALTER TABLE Profile ADD COLUMN CREATED_BY BIGINT;
ALTER TABLE Profile ADD COLUMN SECURITY_TYPE INTEGER;

-- MDMCollectionStatusUpdate.updateCollnToResErrorCode: the agent's error code for a collection on a resource.
ALTER TABLE MDMCollnToResErrorCode ADD COLUMN RESOURCE_ID BIGINT;
ALTER TABLE MDMCollnToResErrorCode ADD COLUMN ERROR_CODE INTEGER;

-- GroupCollectionStatusSummary: per group and collection, how many member devices are in each status.
CREATE TABLE GroupCollnStatusSummary (
    GROUP_ID BIGINT NOT NULL,
    COLLECTION_ID BIGINT NOT NULL,
    STATUS INTEGER NOT NULL,
    RESOURCE_COUNT INTEGER,
    PRIMARY KEY (GROUP_ID, COLLECTION_ID, STATUS)
);

-- The payload kinds (config ids) of the browser module and their labels. The API names a payload
-- by its label in a profile's PAYLOADS object (upper case, as the API hands body keys on).
INSERT INTO Configuration (CONFIG_ID, CONFIG_NAME) VALUES
    (64000, 'CHROME_HOMEPAGE_POLICY'),
    (64001, 'CHROME_SECURITY_POLICY'),
    (64002, 'CHROME_SECURITY_URL_POLICY'),
    (64003, 'CHROME_ADDITIONAL_POLICY'),
    (64004, 'CHROME_CONTENT_URL_POLICY'),
    (64005, 'CHROME_URL_ACCESS_POLICY'),
    (64006, 'CHROME_PROXY_POLICY'),
    (64007, 'CHROME_SIGN_IN_POLICY'),
    (64051, 'IE_ZONES_POLICY'),
    (64052, 'IE_SECURITY_PAYLOAD'),
    (64053, 'IE_LOCKDOWN_PAYLOAD'),
    (64054, 'IE_SITE_TO_ZONE_PAYLOAD'),
    (64055, 'IE_ADDON_PAYLOAD'),
    (64075, 'EDGE_CONTENT_PAYLOAD'),
    (64076, 'EDGE_SECURITY_PAYLOAD'),
    (64100, 'BROWSER_ROUTER'),
    (64101, 'JAVA_RULES_MANAGER'),
    (64120, 'EXTENSIONS'),
    (64125, 'MANAGE_CHROME_ADDONS'),
    (64126, 'MANAGE_IE_ADDONS'),
    (64127, 'MANAGE_FIREFOX_ADDONS'),
    (64150, 'DEFENDER_SMART_SCREEN_PAYLOAD'),
    (64151, 'DEFENDER_APPLICATION_GAURD_PAYLOAD'),
    (64200, 'THREAT_PREVENTION_PAYLOAD'),
    (64201, 'DATA_LEAKAGE_PAYLOAD'),
    (64210, 'WEB_SANDBOXING'),
    (64300, 'FIREFOX_URL_ACCESS_POLICY'),
    (64301, 'FIREFOX_HOMEPAGE_POLICY'),
    (64302, 'FIREFOX_PROXY_PAYLOAD'),
    (64303, 'FIREFOX_CONTROLPANEL_PAYLOAD'),
    (64600, 'BOOKMARK_MANAGEMENT_PAYLOAD'),
    (64700, 'IE_AUTOCOMPLETE_PAYLOAD'),
    (64800, 'DOWNLOAD_ACCESS');

-- SYMConfigUtil.addorUpdateCollectionMetaData: where a collection's files are, and its module.
CREATE TABLE CollectionMetaData (
    COLLECTION_ID BIGINT NOT NULL,
    COLLECTION_PATH VARCHAR,
    DOMAIN_NETBIOS_NAME VARCHAR,
    PRIMARY KEY (COLLECTION_ID)
);
