package com.fensalor.esb.base.util.db.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Against the MariaDB server that .ci/run starts (database esb_test, user esb); the URL can be set
 * with -Desb.test.db.url.
 */
public class JDBCUtilTest {

    private static final String TABLE_EXISTS = "SELECT 1 FROM information_schema.TABLES WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ?";

    private Connection conn;

    @Before
    public void connect() throws Exception {
        conn = DriverManager.getConnection(System.getProperty("esb.test.db.url",
                "jdbc:mysql://127.0.0.1:3306/esb_test?user=esb&password=esb"));
        JDBCUtil.execute(conn, "DROP TABLE IF EXISTS JDBCUTIL_T");
    }

    @After
    public void close() throws Exception {
        JDBCUtil.execute(conn, "DROP TABLE IF EXISTS JDBCUTIL_T");
        JDBCUtil.close(conn);
    }

    @Test
    public void createsAndDropsAnObjectOnlyWhenNecessary() throws Exception {
        String schema = conn.getCatalog();
        String create = "CREATE TABLE JDBCUTIL_T (ID INT PRIMARY KEY, NAME VARCHAR(20))";

        JDBCUtil.createDBObjectIfNecessary(conn, TABLE_EXISTS, "JDBCUTIL_T", schema, create);
        // a second create would fail if it ran: the table is there
        JDBCUtil.createDBObjectIfNecessary(conn, TABLE_EXISTS, "JDBCUTIL_T", schema, create);
        assertTrue(JDBCUtil.isExistRecords(conn, TABLE_EXISTS, "JDBCUTIL_T", schema));

        JDBCUtil.dropDBObjectIfNecessary(conn, TABLE_EXISTS, "JDBCUTIL_T", schema, "DROP TABLE JDBCUTIL_T");
        assertFalse(JDBCUtil.isExistRecords(conn, TABLE_EXISTS, "JDBCUTIL_T", schema));
        // a second drop would fail if it ran: the table is gone
        JDBCUtil.dropDBObjectIfNecessary(conn, TABLE_EXISTS, "JDBCUTIL_T", schema, "DROP TABLE JDBCUTIL_T");
    }

    @Test
    public void bindsValuesAsParameters() throws Exception {
        JDBCUtil.execute(conn, "CREATE TABLE JDBCUTIL_T (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        assertEquals(1, JDBCUtil.executeUpdate(conn, "INSERT INTO JDBCUTIL_T VALUES (?, ?)", 1, "it's"));
        assertEquals("it's", JDBCUtil.executeSingleValueQuery(conn, "SELECT NAME FROM JDBCUTIL_T WHERE ID = ?", 1));
        assertFalse(JDBCUtil.isExistRecords(conn, "SELECT 1 FROM JDBCUTIL_T WHERE NAME = ?", "x' OR '1'='1"));
    }
}
