-- Stand-in for the host's sign-in tables and what a fresh host holds for the sign-in: the password
-- of each login, the status and scopes of API keys, the default administrator (user "admin",
-- password "admin") with the Administrator role, and the roles and API scopes the module checks.

-- The password of a login, hashed: PBKDF2WithHmacSHA256 as "salt$iterations$hash" in hex
-- (host.Users).
CREATE TABLE AaaPassword (
    LOGIN_ID BIGINT NOT NULL,
    PASSWORD VARCHAR NOT NULL,
    PRIMARY KEY (LOGIN_ID)
);

-- API keys: status (101 active, 103 invalidated), who made the key and when, and its scopes.
ALTER TABLE APIKeyInfo ADD COLUMN STATUS INTEGER;
ALTER TABLE APIKeyInfo ADD COLUMN CREATED_BY BIGINT;
ALTER TABLE APIKeyInfo ADD COLUMN CREATION_TIME BIGINT;
ALTER TABLE APIKeyScope ADD COLUMN SCOPE_NAME VARCHAR;
CREATE TABLE APIKeyToScope (
    API_KEY_ID BIGINT NOT NULL,
    SCOPE_ID BIGINT NOT NULL,
    PRIMARY KEY (API_KEY_ID, SCOPE_ID)
);

-- The AaaRoles the module checks by name. An account holds them through AaaAuthorizedRole; a
-- UMRole gives them through its modules (UMRoleModuleRelation to UMModule).
INSERT INTO AaaRole (ROLE_ID, NAME, DESCRIPTION) VALUES
    (1, 'Configurations_Write', 'Create, change and distribute policies'),
    (2, 'AddOnMgmt_Write', 'Create, change and distribute add-on policies'),
    (3, 'BSPConfigurations_Write', 'Add and remove computers, configurations'),
    (4, 'BSPAddOnMgmt_Write', 'Add and remove computers, add-on management'),
    (5, 'BSPComponent_Role', 'The server runs as a component of another product'),
    (6, 'Patch_Edition_Role', 'Patch features of the edition');
ALTER TABLE AaaRole ALTER COLUMN ROLE_ID RESTART WITH 7;
INSERT INTO DCUserModule (MODULE_ID, MODULE_NAME) VALUES (1, 'Configurations'), (2, 'Add-on Management');
INSERT INTO UMModule (UM_MODULE_ID, DC_MODULE_ID, ROLE_ID) VALUES (1, 1, 1), (2, 2, 2), (3, 1, 3), (4, 2, 4);
ALTER TABLE UMModule ALTER COLUMN UM_MODULE_ID RESTART WITH 5;
INSERT INTO UMRole (UM_ROLE_ID, UM_ROLE_NAME, UM_ROLE_DESCRIPTION, ADMIN_NAME, IS_EDITABLE, STATUS, CREATION_TIME, MODIFIED_TIME) VALUES
    (1, 'Administrator', 'Full access to the server', 'DC-SYSTEM-USER', FALSE, 1, 0, 0);
ALTER TABLE UMRole ALTER COLUMN UM_ROLE_ID RESTART WITH 2;
INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (1, 1), (1, 2), (1, 3), (1, 4);

-- API scopes: one per role the Administrator's modules give.
INSERT INTO APIKeyScope (SCOPE_ID, SCOPE_NAME) VALUES
    (1, 'Configurations_Write'), (2, 'AddOnMgmt_Write'), (3, 'BSPConfigurations_Write'), (4, 'BSPAddOnMgmt_Write');
ALTER TABLE APIKeyScope ALTER COLUMN SCOPE_ID RESTART WITH 5;
INSERT INTO ScopeRoleRel (SCOPE_ID, AAA_ROLE_ID) VALUES (1, 1), (2, 2), (3, 3), (4, 4);

-- The default administrator: login "admin", password "admin", role Administrator.
INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (1, 'admin');
ALTER TABLE AaaUser ALTER COLUMN USER_ID RESTART WITH 2;
INSERT INTO AaaUserStatus (USER_ID, STATUS) VALUES (1, 'ACTIVE');
INSERT INTO AaaLogin (LOGIN_ID, DOMAINNAME, NAME, USER_ID) VALUES (1, '-', 'admin', 1);
ALTER TABLE AaaLogin ALTER COLUMN LOGIN_ID RESTART WITH 2;
INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (1, 1);
ALTER TABLE AaaAccount ALTER COLUMN ACCOUNT_ID RESTART WITH 2;
INSERT INTO AaaPassword (LOGIN_ID, PASSWORD) VALUES
    (1, '5cf95e64033f98e729df53e6f17b063bb5c7e3e7390eebd901eba0d4adba545a$20000$4b10eeda678fc7a025298d73034053188d35d547461b68ff6e769f706dc1f96c');
INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (1, 1), (1, 2), (1, 3), (1, 4);
INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) VALUES (1, 1);
