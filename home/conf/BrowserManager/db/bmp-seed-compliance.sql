-- The compliance rule catalogue and the default compliance policy, as a new installation holds
-- them. Runs after bmp-schema.sql on first start of an empty database.
--
-- Three levels of rules (ComplianceRules.RULE_TYPE):
--   5000  a category (ComplianceRuleRelationship: category -> its rules);
--   200   a rule, the unit a compliance policy lists (CompliancePolicyRuleMapping) and the console
--         shows (RulesDetailsExtn: display name and description);
--   1..15 a sub rule, checked against an agent's scan: RULE_TYPE holds the browsers it checks as
--         bits (1 Chrome, 2 Internet Explorer, 4 Edge, 8 Firefox), RulesWeightage its weight
--         (15 high, 10 medium, 5 low), and conf/metaDataJSON.json its checks under its RULE_NAME
--         (ComplianceRuleRelationship: rule -> its sub rules).
-- A rule's status is that of its sub rules taken together (ComplianceDataPopulator).

INSERT INTO ComplianceRules (RULE_ID, RULE_NAME, RULE_TYPE) VALUES
    (11, 'ChromeSafeBrowsing', 1),
    (12, 'ChromePasswordSaving', 1),
    (13, 'ChromeLocationAccess', 1),
    (14, 'ChromeExtensionPermissions', 1),
    (101, 'SafeBrowsing', 200),
    (102, 'PasswordSaving', 200),
    (103, 'LocationAccess', 200),
    (104, 'ExtensionPermissions', 200),
    (1001, 'Security', 5000),
    (1002, 'Privacy', 5000);

INSERT INTO ComplianceRuleRelationship (RULE_ID, SUB_RULE_ID) VALUES
    (101, 11),
    (102, 12),
    (103, 13),
    (104, 14),
    (1001, 101),
    (1001, 104),
    (1002, 102),
    (1002, 103);

INSERT INTO RulesWeightage (RULE_ID, WEIGHTAGE) VALUES
    (11, 15),
    (12, 10),
    (13, 5),
    (14, 15);

INSERT INTO RulesDetailsExtn (RULE_ID, RULE_DISPLAY_NAME, RULE_DESCRIPTION) VALUES
    (101, 'Safe Browsing enabled', 'The browser warns before dangerous sites and downloads.'),
    (102, 'Password saving disabled', 'The browser does not offer to save passwords.'),
    (103, 'Location access on request', 'Sites cannot read the location without the user allowing it.'),
    (104, 'No extensions with risky permissions', 'No installed extension may debug pages, set the proxy, block web requests or talk to native programs.');

-- The default compliance policy (profile type 64501, published), holding every rule. It is the
-- policy the compliance views use when none is named.
INSERT INTO Profile (PROFILE_NAME, PROFILE_IDENTIFIER, PROFILE_TYPE, PLATFORM_TYPE, SCOPE, IS_MOVED_TO_TRASH, CREATION_TIME, LAST_MODIFIED_TIME)
    VALUES ('Default Compliance Policy', 'Default Compliance Policy', 64501, 1, 0, FALSE,
    CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT), CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT));

INSERT INTO ProfileToCustomerRel (PROFILE_ID, CUSTOMER_ID)
    SELECT PROFILE_ID, (SELECT MIN(CUSTOMER_ID) FROM CustomerInfo) FROM Profile WHERE PROFILE_TYPE = 64501;

INSERT INTO Collection (COLLECTION_NAME) VALUES ('Default Compliance Policy');

INSERT INTO ProfileToCollection (COLLECTION_ID, PROFILE_ID, PROFILE_VERSION)
    SELECT c.COLLECTION_ID, p.PROFILE_ID, 1 FROM Collection c, Profile p
    WHERE c.COLLECTION_NAME = 'Default Compliance Policy' AND p.PROFILE_TYPE = 64501;

INSERT INTO RecentProfileToColln (PROFILE_ID, COLLECTION_ID)
    SELECT PROFILE_ID, COLLECTION_ID FROM ProfileToCollection WHERE PROFILE_ID = (SELECT PROFILE_ID FROM Profile WHERE PROFILE_TYPE = 64501);

INSERT INTO RecentPubProfileToColln (PROFILE_ID, COLLECTION_ID)
    SELECT PROFILE_ID, COLLECTION_ID FROM RecentProfileToColln WHERE PROFILE_ID = (SELECT PROFILE_ID FROM Profile WHERE PROFILE_TYPE = 64501);

INSERT INTO CollectionStatus (COLLECTION_ID, PROFILE_COLLECTION_STATUS)
    SELECT COLLECTION_ID, 110 FROM RecentProfileToColln WHERE PROFILE_ID = (SELECT PROFILE_ID FROM Profile WHERE PROFILE_TYPE = 64501);

INSERT INTO ComplianceRepository (CREATED_TIME, MODIFIED_TIME)
    VALUES (CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT), CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) * 1000 AS BIGINT));

INSERT INTO CollectionToCompliance (COLLECTION_ID, COMPLIANCE_ID)
    SELECT r.COLLECTION_ID, (SELECT MAX(COMPLIANCE_ID) FROM ComplianceRepository) FROM RecentProfileToColln r
    WHERE r.PROFILE_ID = (SELECT PROFILE_ID FROM Profile WHERE PROFILE_TYPE = 64501);

INSERT INTO CompliancePolicyRuleMapping (COMPLIANCE_ID, RULE_ID)
    SELECT (SELECT MAX(COMPLIANCE_ID) FROM ComplianceRepository), RULE_ID FROM ComplianceRules WHERE RULE_TYPE = 200;
