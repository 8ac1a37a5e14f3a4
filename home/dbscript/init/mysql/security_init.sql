/*
 * security_init.sql (MySQL/MariaDB): creates the tables of the security module in the ESB's own
 * database (data source esb_db): the users and their roles, written and read by AuthDataManager
 * (009_manager), and the permissions and the grants of each role, read with them by the JDBC
 * realm of the auth service (008_auth, JDBCRealm). A user's ID is its login name, and a user whose
 * status is DELETED cannot log in. A permission is an object path (C_RES_ID) and an action, and a
 * grant with C_POSITIVE false forbids it. TBL_SECURITY_USER and TBL_SECURITY_USER_ROLE are filled
 * by INSERT without a column list, so their column order matters. Only block comments and no
 * semicolon inside a statement, as the runner splits the text at every semicolon.
 */
CREATE TABLE TBL_SECURITY_USER (
    PK_USER_ID VARCHAR(100) NOT NULL,
    C_USER_NAME VARCHAR(100),
    C_PASSWORD VARCHAR(255),
    C_PHONE VARCHAR(50),
    C_EMAIL VARCHAR(255),
    C_CREATE_TIME DATE,
    C_UPDATE_TIME DATE,
    C_CREATOR_USER_ID VARCHAR(100),
    C_SHOW_WELCOME_PAGE BOOLEAN,
    C_STATUS VARCHAR(50),
    PRIMARY KEY (PK_USER_ID)
);

CREATE TABLE TBL_SECURITY_USER_ROLE (
    PFK_USER_ID VARCHAR(100),
    PFK_ROLE_ID VARCHAR(100)
);

CREATE TABLE TBL_SECURITY_PERMISSION (
    PK_PERMISSION_ID VARCHAR(100) NOT NULL,
    C_RES_ID VARCHAR(255),
    C_ACTION VARCHAR(100),
    PRIMARY KEY (PK_PERMISSION_ID)
);

CREATE TABLE TBL_SECURITY_ROLE_PERMISSION (
    PFK_ROLE_ID VARCHAR(100),
    PFK_PERMISSION_ID VARCHAR(100),
    C_POSITIVE BOOLEAN
);
