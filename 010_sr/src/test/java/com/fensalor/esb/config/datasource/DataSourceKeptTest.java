/*
 * Boots a copy of the test home twice in a separate JVM, each time on the same port and router
 * name. In the first run a console connection logged in as admin adds a MySQL data source. In the
 * second run it lists, tests and deletes that source. Between the runs the first process is
 * destroyed and waited for, so the second boot does not compete with it. The assertions read
 * config/datasources.xml straight from disk, so they check what was written there and not only
 * what the server reports.
 */
package com.fensalor.esb.config.datasource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.sr.Homes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A data source that a console adds is kept in the host's configuration (config/datasources.xml):
 * the server, stopped and booted again over the same home folder, still has it, until it is deleted.
 */
public class DataSourceKeptTest {

    @Test
    public void aDataSourceAddedFromAConsoleOutlivesARestartUntilItIsDeleted() throws Exception {
        // If the com.fensalor.home property is not set, getProperty returns null and new File
        // throws; the copy goes beside that folder, so the shared home is left unchanged.
        File tests = new File(System.getProperty("com.fensalor.home"));
        File home = new File(tests.getParentFile(), "home-datasources");
        Homes.copy(tests.toPath(), home.toPath());
        File datasources = new File(home, "config/datasources.xml");
        File log = new File(tests.getParentFile(), "home-datasources.log");
        // The port is chosen once, and both boots reuse it, so each console connects to the same
        // address.
        int port = Homes.freePort();

        Process first = Homes.start(home, port, "router1", log);
        try {
            IDataSourceConfigManager manager = console(port);
            manager.create(mysql("kept_ds"), true);
            // The file text is used as the failure message, so a failed assertion shows what was
            // actually written.
            assertTrue(read(datasources), read(datasources).contains("name=\"kept_ds\""));
        } finally {
            first.destroy();
            // Waiting for the process to exit before the second boot keeps the old process from
            // still holding the port or the home files.
            first.waitFor();
        }

        Process second = Homes.start(home, port, "router1", log);
        try {
            IDataSourceConfigManager manager = console(port);
            List<String> names = new ArrayList<String>();
            for (DataSourceInfo info : manager.getDataSources()) {
                names.add(info.getName());
            }
            assertTrue(names.toString(), names.contains("kept_ds"));
            assertTrue(manager.isDSConnectable("kept_ds"));
            manager.delete("kept_ds");
            assertFalse(read(datasources), read(datasources).contains("kept_ds"));
            // Deleting removes only the named entry; esb_db, which comes with the copied home,
            // must still be present.
            assertTrue(read(datasources).contains("name=\"esb_db\""));
        } finally {
            second.destroy();
            second.waitFor();
        }
    }

    private static IDataSourceConfigManager console(int port) throws Exception {
        CommClient client = CommSocketClient.getCommClient("127.0.0.1", port);
        // The token from the admin login is stored on the client, so that later proxy calls carry
        // it.
        client.setUserToken(client.getProxy(IUserLoginManager.class).login("admin", "admin"));
        return client.getProxy(IDataSourceConfigManager.class);
    }

    private static DataSourceInfo mysql(String name) {
        DataSourceInfo info = new DataSourceInfo();
        info.setName(name);
        info.setJndiName("JNDI/" + name);
        info.setDbType(DBType.MYSQL);
        info.setDriverClassName("com.mysql.cj.jdbc.Driver");
        info.setConnectionURL("jdbc:mysql://127.0.0.1:3306/esb_test");
        info.setUserName("esb");
        info.setUserPass("esb");
        info.setInitialPoolSize(1);
        info.setMaxPoolSize(4);
        return info;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
