/*
 * security_drop.sql (MySQL/MariaDB): drops what security_init.sql creates. The configuration
 * tool runs it before security_init.sql, so every statement tolerates a missing table.
 */
DROP TABLE IF EXISTS TBL_SECURITY_USER;
DROP TABLE IF EXISTS TBL_SECURITY_USER_ROLE;
DROP TABLE IF EXISTS TBL_SECURITY_PERMISSION;
DROP TABLE IF EXISTS TBL_SECURITY_ROLE_PERMISSION;
