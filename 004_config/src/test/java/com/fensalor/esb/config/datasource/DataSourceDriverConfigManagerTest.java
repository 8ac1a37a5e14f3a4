/*
 * Tests the driver registry together with jar upload. Driver MARIA is created, read, and counted
 * as the single extended driver, and the create is seen in the recorded control-centre calls. Its
 * jar is then uploaded over the file protocol to the address the file-transfer service reports,
 * and it must appear under the driver's folder. An upload whose second argument is an ObjectName
 * must fail with InvalidClassException as its cause. A later update that lists no jar deletes the
 * file, and delete removes the folder. A second test shows that update and delete leave the
 * built-in MYSQL driver unchanged.
 */
package com.fensalor.esb.config.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.ESBBaseServiceMBean;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.file.FileClient;
import com.fensalor.esb.base.communication.file.FileMuxProtocolHandler;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.resource.filetrans.IFileTransConfigManager;
import com.fensalor.esb.config.datasource.mbean.DataSourceConfigService;
import com.fensalor.esb.config.helper.JobTestEnv;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.io.File;
import java.io.InvalidClassException;
import java.nio.file.Files;
import java.util.Collections;

import javax.management.ObjectName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Database drivers as a console registers them: the driver's entry in driver/driver_manager.xml
 * (IDataSourceDriverConfigManager through CommInvoker) and its jars, uploaded over the Muxer's file
 * protocol to the address IFileTransConfigManager gives, into the folder that
 * DataSourceDriverFileMappingListener maps the driver type to (registered by DataSourceConfigService).
 */
public class DataSourceDriverConfigManagerTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, that holds the jar to upload.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IDataSourceDriverConfigManager drivers;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        drivers = CommInvoker.getLocalService(IDataSourceDriverConfigManager.class);
        // The exists check guards the delete, so create in the test always starts without MARIA.
        if (drivers.exists("MARIA")) {
            drivers.delete("MARIA");
        }
    }

    @Test
    public void registersADriverAndItsJarsAndRemovesThem() throws Exception {
        // as the boot registers and starts the service (ESBBaseService's start, which opens the
        // file protocol, is behind the licence check: the test opens it)
        Config.addService(ESBBaseServiceMBean.OBJECT_NAME, ESBBaseService.INSTANCE);
        // Started before any upload, so the driver type already has a folder mapping when the jar
        // arrives.
        new DataSourceConfigService().start();
        // Registered under "ESB_FILE" before the FileClient connects, so the uploads below have a
        // handler.
        Muxer.getMuxer().registerProtocolHandler("ESB_FILE", new FileMuxProtocolHandler());

        // The jar path is given relative to the driver base, in a folder named
        // __ESB_external_MARIA.
        drivers.create(driver("MARIA", "driver/__ESB_external_MARIA/maria.jar"));
        assertTrue(drivers.exists("MARIA"));
        assertEquals("org.mariadb.jdbc.Driver", drivers.getDataSourceDriver("MARIA").getDriver());
        // A count of one means MARIA is the only driver that is not built in.
        assertEquals(1, drivers.getExtendDataSourceDrivers().size());
        assertTrue(JobTestEnv.CONTROL_CENTRE_CALLS.contains("createDsDriver MARIA"));

        AddressConfig server = CommInvoker.getLocalService(IFileTransConfigManager.class).getConfigServerAddress();
        // The file server must sit on the Muxer's own port, so the upload reaches the handler
        // registered above.
        assertEquals(Muxer.getMuxer().getPort(), server.getPort());
        File jar = folder.newFile("maria.jar");
        // The two bytes 'P', 'K' suffice, since nothing here checks that the file is a real jar.
        Files.write(jar.toPath(), new byte[] {'P', 'K'});
        // The driver transfer type with key "MARIA" must place the file at
        // DS_EXTEND_DRIVER_BASE_PATH + "MARIA"/maria.jar.
        new FileClient(server.getHost(), server.getPort()).uploadFiles(DataSourceConstant.FILE_TRANS_TYPE_DS_DRIVER,
                "MARIA", new File[] {jar});
        File installed = new File(DataSourceConstant.DS_EXTEND_DRIVER_BASE_PATH + "MARIA", "maria.jar");
        assertTrue(installed.exists());
        try {
            // Sends an ObjectName where the driver name goes, which the receiving side must refuse
            // to read.
            new FileClient(server.getHost(), server.getPort()).uploadFiles(DataSourceConstant.FILE_TRANS_TYPE_DS_DRIVER,
                    new ObjectName("java.lang:type=Runtime"), new File[] {jar});
            fail("javax.management is not among the classes a peer may send");
        } catch (ESBException e) {
            // the cause travels wrapped, so it is known by its text
            assertTrue(e.getMessage(), String.valueOf(e.getCause()).contains(InvalidClassException.class.getName()));
        }

        // a jar no longer listed by the driver is removed
        drivers.update(driver("MARIA", null));
        // The update lists no jar, so maria.jar must disappear from disk.
        assertFalse(installed.exists());
        // The stored class path list is now empty as well.
        assertEquals(Collections.emptyList(), drivers.getDataSourceDriver("MARIA").getClassurl());

        drivers.delete("MARIA");
        assertFalse(drivers.exists("MARIA"));
        // Delete removes the driver's folder, not only its entry.
        assertFalse(installed.getParentFile().exists());
    }

    @Test
    public void aBuiltInDriverIsNeitherChangedNorRemoved() throws Exception {
        // MYSQL is built in; the copy returned here is changed only locally.
        DataSourceDriverInfo mysql = drivers.getDataSourceDriver("MYSQL");
        mysql.setDriver("org.example.Other");
        // Neither call is expected to throw; the test only checks the outcome afterwards.
        drivers.update(mysql);
        drivers.delete("MYSQL");
        // Reading again shows the stored driver class is still the original one.
        assertEquals("com.mysql.cj.jdbc.Driver", drivers.getDataSourceDriver("MYSQL").getDriver());
    }

    /**
     * Name and dbtype both take the type. The URL template has #ip#, #port# and #dbname#
     * placeholders beside matching fields, and a null jar gives an empty class path list.
     */
    private static DataSourceDriverInfo driver(String type, String jar) {
        DataSourceDriverInfo info = new DataSourceDriverInfo();
        info.setName(type);
        info.setDbtype(type);
        info.setDbname("esb");
        info.setIp("127.0.0.1");
        info.setPort("3306");
        info.setUrl("jdbc:mariadb://#ip#:#port#/#dbname#");
        info.setDriver("org.mariadb.jdbc.Driver");
        info.setClassurl(jar == null ? Collections.<String>emptyList() : Collections.singletonList(jar));
        info.setUserName("esb");
        info.setSql("SELECT 1");
        return info;
    }
}
