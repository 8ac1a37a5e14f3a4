/*
 * Drives the data source manager through its local service. A MySQL data source is created,
 * listed, tested for a connection, looked up in JNDI, updated and deleted, and the control-centre
 * calls recorded by JobTestEnv are checked after create and after delete. Other tests read the
 * shipped configuration, expect a name that matches esb_db apart from case to be refused, and
 * expect esb_db to survive an attempt to delete it. Each definition is built by mysql() against
 * ConfigTestEnv.URL.
 */
package com.fensalor.esb.config.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * Data sources as a console manages them (IDataSourceConfigManager through CommInvoker): each one is
 * a JDBC resource of the host, bound in JNDI, and the control centre is told of each change.
 */
public class DataSourceConfigManagerTest {

    private IDataSourceConfigManager manager;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        manager = CommInvoker.getLocalService(IDataSourceConfigManager.class);
    }

    @Test
    public void addsTestsEditsAndRemovesADataSource() throws Exception {
        // The recorded call "addDataSource orders_ds true" shows that the second argument reaches
        // the control centre.
        manager.create(mysql("orders_ds", 3), true);

        assertTrue(manager.exists("orders_ds"));
        List<String> listed = new ArrayList<String>();
        for (DataSourceInfo info : manager.getDataSources()) {
            listed.add(info.getName());
        }
        // esb_db, which comes from configuration, must be listed beside the new source.
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("esb_db", "orders_ds")));
        assertTrue(manager.isDSConnectable("orders_ds"));
        // The JNDI name the helper sets, "JNDI/orders_ds", must resolve to a DataSource that gives
        // a connection, which is closed at once.
        Connection conn = ((DataSource) new InitialContext().lookup("JNDI/orders_ds")).getConnection();
        conn.close();
        assertTrue(JobTestEnv.CONTROL_CENTRE_CALLS.contains("addDataSource orders_ds true"));

        // Same name with a maximum of 7, which replaces the earlier 3.
        manager.update(mysql("orders_ds", 7), true);
        // Integer.valueOf matches the boxed Integer that getMaxPoolSize returns, so assertEquals
        // compares objects.
        assertEquals(Integer.valueOf(7), manager.getDataSource("orders_ds").getMaxPoolSize());

        manager.delete("orders_ds");
        assertFalse(manager.exists("orders_ds"));
        assertTrue(JobTestEnv.CONTROL_CENTRE_CALLS.contains("deleteDataSource orders_ds"));
    }

    @Test
    public void readsTheDataSourcesOfTheHomeFolder() throws Exception {
        // The first entry read from the home folder's configuration is expected to be esb_db.
        DataSourceInfo shipped = manager.getDataSourcesFromConf().get(0);
        assertEquals("esb_db", shipped.getName());
        assertEquals(DBType.MYSQL, shipped.getDbType());
    }

    @Test
    public void aDuplicateNameIsRefusedWhateverItsCase() throws Exception {
        try {
            // ESB_DB differs from esb_db only in case, and create must throw ESBException.
            manager.create(mysql("ESB_DB", 3), true);
            fail("a second data source named like esb_db was created");
        } catch (ESBException expected) {
        }
    }

    @Test
    public void theSystemDataSourceCannotBeRemoved() throws Exception {
        try {
            manager.delete("esb_db");
            fail("esb_db was removed");
        } catch (ESBException expected) {
        }
        // The refused delete leaves esb_db connectable.
        assertTrue(manager.isDSConnectable("esb_db"));
    }

    /**
     * Builds a MySQL definition with JNDI name "JNDI/" plus the name, a pool that starts at one
     * connection, and the given maximum.
     */
    private static DataSourceInfo mysql(String name, int maxPoolSize) {
        DataSourceInfo info = new DataSourceInfo();
        info.setName(name);
        info.setJndiName("JNDI/" + name);
        info.setDbType(DBType.MYSQL);
        info.setDriverClassName("com.mysql.cj.jdbc.Driver");
        info.setConnectionURL(ConfigTestEnv.URL);
        info.setUserName("esb");
        info.setUserPass("esb");
        info.setInitialPoolSize(1);
        info.setMaxPoolSize(maxPoolSize);
        return info;
    }
}
