/*
 * Tests DsCfgManager against a fresh copy of the default datasources file in a temporary folder
 * and the shipped driver manager file. One test edits the esb_db entry and reads it back through
 * DataSourceHelper. One checks that default driver jars give an empty driver name. One checks the
 * fields of the first parsed driver template.
 */
package com.fensalor.esb.config.center.ds;

import static org.junit.Assert.assertEquals;

import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.config.center.ds.DriverManagerModel.DriverInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data source tab: the esb_db data source edited through DsCfgManager is in datasources.xml
 * after the save, and the driver list comes from the shipped driver_manager.xml.
 */
public class DsCfgManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DsCfgManager manager(File dsFile) throws Exception {
        // Each test gets its own copy, so saves never touch the default file and no test sees
        // another test's edits.
        FileUtil.copyFile(new File(ConfigToolConstant.DEFAULT_DS_PATH), dsFile);
        return new DsCfgManager(new File(ConfigToolConstant.DRIVER_MANAGER_PATH), dsFile);
    }

    @Test
    public void editedDataSourceIsInDatasourcesXmlAfterSave() throws Exception {
        File dsFile = tmp.newFile("datasources.xml");
        DsCfgManager mgr = manager(dsFile);
        DataSourceInfo info = mgr.getSysDBDSInfo();
        info.setConnectionURL("jdbc:mysql://127.0.0.1:3306/esb_test");
        info.setUserName("esb_user");
        info.setMaxPoolSize(7);
        // A backslash path is set here; the assertion below expects the save to store it with a
        // forward slash.
        info.setDriverClassPath("lib\\mysql.jar");

        mgr.saveData2File(info);

        DataSourceInfo saved = DataSourceHelper.getDSInfo(dsFile.getAbsolutePath(), "esb_db");
        assertEquals("jdbc:mysql://127.0.0.1:3306/esb_test", saved.getConnectionURL());
        assertEquals("esb_user", saved.getUserName());
        assertEquals(Integer.valueOf(7), saved.getMaxPoolSize());
        assertEquals("lib/mysql.jar", saved.getDriverClassPath());
        // The test never sets the JNDI name, so this checks that the saved entry still carries a
        // field the edit left untouched.
        assertEquals("JNDI/esb_db", saved.getJndiName());
    }

    @Test
    public void driverNameOfADefaultDriverJarWithoutAFolderAfterThePlaceholderIsEmpty() throws Exception {
        DsCfgManager mgr = manager(tmp.newFile("datasources.xml"));
        DataSourceInfo info = mgr.getSysDBDSInfo();
        // Both a bare jar name and the same name under lib are tried, and each must give the empty
        // string.
        info.setDriverClassPath("__ESB_default_MYSQL.jar");
        assertEquals("", mgr.getDriverName(info));
        info.setDriverClassPath("lib/__ESB_default_MYSQL.jar");
        assertEquals("", mgr.getDriverName(info));
    }

    @Test
    public void driverListComesFromDriverManagerXml() throws Exception {
        DsCfgManager mgr = manager(tmp.newFile("datasources.xml"));
        // Index 0 assumes MySQL is the first driverInfo in the shipped file; changing the order of
        // that file makes this test fail.
        DriverInfo mysql = mgr.getConfigDriverManagerModel().getDriverInfos().get(0);
        assertEquals("MySQL", mysql.toString());
        assertEquals("com.mysql.cj.jdbc.Driver", mysql.getDriveClassName());
        assertEquals("jdbc:mysql://#ip#:#port#/#dbname#", mysql.getUrl());
        assertEquals("3306", mysql.getPort());
        assertEquals("MYSQL", mysql.getDbtype());
    }
}
