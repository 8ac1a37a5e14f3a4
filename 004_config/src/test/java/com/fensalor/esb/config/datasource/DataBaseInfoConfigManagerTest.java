/*
 * Checks the database metadata service against the schema behind data source esb_db. createTables
 * runs once for the class: it drops and recreates META_CUSTOMER and META_ORDER, the latter holding
 * a foreign key to the former, and then obtains the service. One test browses schemas, tables,
 * columns, primary keys and referenced tables. The other expects a query trial to give an empty
 * string on success and a non-empty message on failure, and expects field names to follow column
 * aliases.
 */
package com.fensalor.esb.config.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.datasource.IDataBaseInfoConfigManager;
import com.fensalor.esb.base.resource.datasource.model.ColumnMetadata;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The metadata of a data source's database (IDataBaseInfoConfigManager through CommInvoker) as the
 * designers browse it: schemas, tables, columns and keys, and the trial of a query.
 */
public class DataBaseInfoConfigManagerTest {

    private static IDataBaseInfoConfigManager metadata;

    @BeforeClass
    public static void createTables() throws Exception {
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            Statement st = conn.createStatement();
            // META_ORDER is dropped first because its foreign key refers to META_CUSTOMER, which
            // cannot be dropped while that key exists.
            st.execute("DROP TABLE IF EXISTS META_ORDER");
            st.execute("DROP TABLE IF EXISTS META_CUSTOMER");
            // InnoDB keeps foreign keys, and getDependTableNames is expected to report the one
            // that META_ORDER declares.
            st.execute("CREATE TABLE META_CUSTOMER (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(50)) ENGINE=InnoDB");
            st.execute("CREATE TABLE META_ORDER (ID INT NOT NULL PRIMARY KEY, CUSTOMER_ID INT, AMOUNT DECIMAL(10,2),"
                    + " FOREIGN KEY (CUSTOMER_ID) REFERENCES META_CUSTOMER (ID)) ENGINE=InnoDB");
        } finally {
            // Closing in finally releases the connection even when a statement throws.
            conn.close();
        }
        metadata = CommInvoker.getLocalService(IDataBaseInfoConfigManager.class);
    }

    @Test
    public void browsesSchemasTablesColumnsAndKeys() throws Exception {
        // The esb_db data source must see exactly one schema, esb_test.
        assertEquals(Collections.singletonList("esb_test"), metadata.getSchemas("esb_db"));
        List<String> tables = metadata.getTables("esb_db", "esb_test");
        // containsAll rather than equals, since the schema may hold other tables; the list is the
        // failure message.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("META_CUSTOMER", "META_ORDER")));
        assertTrue(metadata.hasTable("esb_db", "esb_test", "META_ORDER"));
        assertFalse(metadata.hasTable("esb_db", "esb_test", "META_INVOICE"));

        List<ColumnMetadata> columns = metadata.getColumns("esb_db", "esb_test", "META_ORDER");
        // Columns come in declaration order: ID, CUSTOMER_ID, AMOUNT, with only ID in the primary
        // key.
        assertEquals(3, columns.size());
        assertEquals("ID", columns.get(0).getColumnName());
        assertTrue(columns.get(0).isPrimaryKey());
        assertFalse(columns.get(1).isPrimaryKey());
        assertEquals(Collections.singletonList("ID"), metadata.getPKColumnNames("esb_db", "esb_test", "META_ORDER"));
        // The referenced tables of META_ORDER are the single target of its foreign key.
        assertEquals(Collections.singletonList("META_CUSTOMER"),
                metadata.getDependTableNames("esb_db", "esb_test", "META_ORDER"));
    }

    @Test
    public void triesAQueryWithoutChangingAnything() throws Exception {
        // An empty string stands for a query that ran without error.
        assertEquals("", metadata.testExecuteSql("esb_db", "esb_test", "SELECT ID, AMOUNT FROM META_ORDER"));
        // Names follow aliases, so AMOUNT AS TOTAL yields TOTAL; this call takes no schema
        // argument.
        assertEquals(Arrays.asList("ID", "TOTAL"), metadata.getFieldsNameBySQL("esb_db",
                "SELECT ID, AMOUNT AS TOTAL FROM META_ORDER"));
        // The unknown column NOTHING yields a non-empty message instead of an exception.
        assertFalse(metadata.testExecuteSql("esb_db", "esb_test", "SELECT NOTHING FROM META_ORDER").isEmpty());
    }
}
