/*
 * CDCConfigService is initialised and started once for the class, as the boot does, before the
 * resource tests. One test checks the publish/subscribe record file the service sets up. Another
 * creates, lists and removes a CDC resource through ICDCConfigManager, and shows that deploying it
 * over the test database is refused. The remaining tests ask CdcSqlGeneratorFactory and
 * CDCDaoFactory for generators and DAOs and compare the SQL they build. For those, connections
 * built by server answer only a product name and a major version, and every other call on them
 * throws.
 */
package com.fensalor.esb.config.cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.ICDCConfigManager;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.cdc.dao.CDCDaoFactory;
import com.fensalor.esb.config.cdc.dao.oracle.impl.Oracle9iCdcDao;
import com.fensalor.esb.config.cdc.mbean.CDCConfigService;
import com.fensalor.esb.config.cdc.sqlgen.CdcSqlGeneratorFactory;
import com.fensalor.esb.config.cdc.sqlgen.pub.mssql.impl.MSSQLCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.IOracleCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle10gCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle11gCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl.Oracle9iCdcSqlGenerator;
import com.fensalor.esb.config.cdc.sqlgen.sub.ICdcSubSqlGenerator;
import com.fensalor.server.Config;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Change data capture: CDCConfigService as the boot starts it, the CDC resources through
 * ICDCConfigManager reached by CommInvoker, and the publish and subscribe SQL of Oracle (9i, 10g,
 * 11g) and SQL Server, each picked by the connection's database product and version as the deploy
 * picks it. Neither server runs here, so a connection that only answers its metadata stands for
 * them; MariaDB's own connection shows the refusal of any other database.
 */
public class CDCConfigTest {

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        // init runs before start, the order the boot uses, and start is what fixes
        // pubSubRelationFile, which the next test reads.
        CDCConfigService service = new CDCConfigService();
        service.init();
        service.start();
    }

    @Test
    public void theServiceSeedsThePublishSubscribeRecord() throws Exception {
        File file = new File(Config.getFensalorHome(), "resources/cdc/cdc_config.xml");
        // Canonical files are compared, so a path spelled with relative segments still matches the
        // one under the home folder.
        assertEquals(file.getCanonicalFile(), CDCConfigService.pubSubRelationFile.getCanonicalFile());
        // The record holds no relations yet: the root element alone.
        assertEquals("<cdcPubSubRelationInfo></cdcPubSubRelationInfo>", FileUtil.readFileToString(file).trim());
    }

    @Test
    public void aCdcIsKeptListedAndRemovedAndRefusedOnAnotherDatabase() throws Exception {
        // Calling start again sets the console user token on the thread running this test. Every
        // other part is skipped when it is already present.
        ConfigTestEnv.start();
        ICDCConfigManager manager = CommInvoker.getLocalService(ICDCConfigManager.class);
        CategoryInfo root = Category.getCategoryInfo(CategoryType.CDC, "");
        CDCInfo info = new CDCInfo();
        info.setName("orders");
        // esb_db is the JDBC resource ConfigTestEnv registers over the test database. Its product
        // is what the deploy checks and reports.
        info.setDataSourceName("esb_db");
        info.setCdcChangeSet("ORDERS_SET");
        info.setCdcMode(CDCInfo.CDC_MODE.ORACLE_SYNC_MODE);
        CDCItemInfo item = new CDCItemInfo();
        item.setSourceSchema("SCOTT");
        item.setSourceTable("ORDERS");
        item.setChangeTableName("ORDERS_CT");
        item.setPubColumns(Arrays.asList("ID", "NAME"));
        // The item is keyed by its source schema and table, the same two values it carries.
        info.addCDCItemInfo("SCOTT", "ORDERS", item);

        // No id is set here; after create the test reads it from info.getId().
        assertTrue(manager.create(root, info));
        assertTrue(manager.exists(info.getId()));
        boolean listed = false;
        for (CDCInfo each : manager.getCDCInfos(root)) {
            listed |= each.getId().equals(info.getId());
        }
        assertTrue(listed);
        // A saved CDC starts COMMITTED. The same check after the refused deploy shows the failure
        // leaves its status unchanged.
        assertEquals(CDCInfo.CDCStatus.COMMITTED, manager.getCDCInfoById(info.getId()).getCdcStatus());
        try {
            manager.deploy(info.getId());
            fail("CDC runs on Oracle and SQL Server only");
        } catch (ESBException expected) {
            // The refusal names the database product in brackets.
            assertTrue(expected.getMessage(), expected.getMessage().contains("不支持的数据库类型[MySQL]"));
        }
        assertEquals(CDCInfo.CDCStatus.COMMITTED, manager.getCDCInfoById(info.getId()).getCdcStatus());
        assertTrue(manager.deleteById(info.getId()));
        assertFalse(manager.exists(info.getId()));
    }

    @Test
    public void oraclePublishingFollowsTheServersVersion() throws Exception {
        // Each factory reads only the product name and major version: 9 gives the 9i classes, 10
        // the 10g and 11 the 11g.
        assertEquals(Oracle9iCdcSqlGenerator.class, CdcSqlGeneratorFactory.createOracleSQLGenerator(server("Oracle", 9)).getClass());
        assertEquals(Oracle11gCdcSqlGenerator.class, CdcSqlGeneratorFactory.createOracleSQLGenerator(server("Oracle", 11)).getClass());
        assertEquals(Oracle9iCdcDao.class, CDCDaoFactory.createOracleCdcDao(server("Oracle", 9), new CDCInfo()).getClass());
        IOracleCdcSqlGenerator gen = CdcSqlGeneratorFactory.createOracleSQLGenerator(server("Oracle", 10));
        assertEquals(Oracle10gCdcSqlGenerator.class, gen.getClass());
        // The arguments land in order as owner, change_table_name, change_set_name, source_schema,
        // source_table, column_type_list and capture_values, here 'both'.
        String sql = gen.genCreateChangeTableSQL("CDCPUB", "ORDERS_CT", "ORDERS_SET", "SCOTT", "ORDERS",
                "ID NUMBER, NAME VARCHAR2(40)", "both");
        assertTrue(sql, sql.startsWith("BEGIN\n       DBMS_CDC_PUBLISH.CREATE_CHANGE_TABLE(       owner => 'CDCPUB',\n"
                + "       change_table_name => 'ORDERS_CT',\n       change_set_name => 'ORDERS_SET',\n"
                + "       source_schema => 'SCOTT',\n       source_table => 'ORDERS',\n"
                + "       column_type_list => 'ID NUMBER, NAME VARCHAR2(40)',\n       capture_values => 'both',\n"));
        // A quote inside a value is doubled, so "SUB'1" becomes 'SUB''1'. The subscription_name
        // line has no line break after it.
        assertEquals("BEGIN\n    DBMS_CDC_SUBSCRIBE.SUBSCRIBE(\n    subscription_name => 'SUB''1',"
                + "    source_schema     => 'SCOTT',\n    source_table      => 'ORDERS',\n"
                + "    column_list       => 'ID,NAME',\n    subscriber_view   => 'ORDERS_VIEW');\nEND;",
                gen.genSubscribeTableSQL("SUB'1", "SCOTT", "ORDERS", "ID,NAME", "ORDERS_VIEW"));
        // Change rows are numbered by ROWNUM in CSCN$, RSID$ order, and the row whose number
        // equals the argument is picked, here the fifth.
        assertEquals("SELECT * FROM( SELECT ROWNUM RN,t.* FROM (SELECT CSCN$,RSID$ FROM ORDERS_CT ORDER BY CSCN$,RSID$)t ) WHERE RN = 5",
                CdcSqlGeneratorFactory.getCdcSubSqlGenerator(DBType.ORACLE10g).genGetSubSysSequenceSQL("ORDERS_CT", 5));
    }

    @Test
    public void oracleSubscribersReadOnPastTheLastScnAndRowId() throws Exception {
        ICdcSubSqlGenerator gen = CdcSqlGeneratorFactory.getCdcSubSqlGenerator(DBType.ORACLE10g);
        // RSID$ orders rows only within one SCN, so a later SCN is read whatever its RSID$
        assertEquals(" SELECT CSCN$,RSID$,'ORDERS_CT' as CHANGETABLE$ FROM ORDERS_CT JOIN ESB_AUX t "
                + "ON (CSCN$>t.lastLsn$ OR (CSCN$=t.lastLsn$ AND RSID$>t.lastSeq$)) WHERE t.changeTable$='ORDERS_CT'  ",
                gen.genSelectFromCTSQL("ORDERS_CT", "ESB_AUX"));
        // With 700 and 12 as the last SCN and RSID$: a row at 700/13 or 701/1 is read, and 700/12
        // is not. "'I','U'" goes into the OPERATION_$ filter, and 50 caps the rows through ROWNUM.
        String visit = gen.genVisitChangeTableSQL("ID,NAME", "ORDERS_CT", 700, 12, "'I','U'", 50);
        assertTrue(visit, visit.contains(" FROM ORDERS_CT WHERE  (CSCN$> 700 OR (CSCN$= 700 AND RSID$>12)) ORDER BY CSCN$, RSID$"));
        assertTrue(visit, visit.endsWith("WHERE t.OPERATION_$ IN ('I','U')  AND  ROWNUM <= 50 "));
    }

    @Test
    public void sqlServerSubscriberFindsItsEarliestPositionWithTop() throws Exception {
        // SQL Server has no ROWNUM; the earliest (lastLsn$, lastSeq$) of the change table is its TOP 1
        assertEquals("SELECT TOP 1 * FROM( SELECT lastLsn$, lastSeq$ FROM ESB_SUB WHERE changeTable$=? ) t "
                + "ORDER BY lastLsn$, lastSeq$ ",
                CdcSqlGeneratorFactory.getCdcSubSqlGenerator(DBType.MSSQL2008).genGetMinSeqFromSub("ESB_SUB"));
    }

    @Test
    public void sqlServerPublishingEnablesTheTableByItsCaptureInstance() throws Exception {
        // A "Microsoft SQL Server" product gets the SQL Server generator at version 10.
        assertEquals(MSSQLCdcSqlGenerator.class,
                CdcSqlGeneratorFactory.createMSSqlServerGenerator(server("Microsoft SQL Server", 10)).getClass());
        // The capture instance is the change table name minus its "_CT" suffix: "dbo_orders_CT"
        // gives 'dbo_orders'. The column list passes through unchanged.
        assertEquals("EXEC sys.sp_cdc_enable_table @source_schema= 'dbo', @source_name= 'orders', @role_name = NULL,"
                + "  @capture_instance= 'dbo_orders',    @supports_net_changes =0,   @captured_column_list ='id,name'",
                CdcSqlGeneratorFactory.createMSSqlServerGenerator(server("Microsoft SQL Server", 10))
                        .genEnableTableSQL("dbo", "orders", "dbo_orders_CT", "id,name"));
        // This is the Oracle read-past rule on SQL Server's columns: __$start_lsn takes the place
        // of CSCN$ and __$seqval that of RSID$.
        assertEquals(" SELECT __$start_lsn, __$seqval, 'cdc.dbo_orders_CT' as CHANGETABLE$ FROM cdc.dbo_orders_CT "
                + "JOIN ESB_AUX t ON (__$start_lsn > t.lastLsn$ OR (__$start_lsn = t.lastLsn$ AND __$seqval > t.lastSeq$)) WHERE t.changeTable$ = 'cdc.dbo_orders_CT' ",
                CdcSqlGeneratorFactory.getCdcSubSqlGenerator(DBType.MSSQL2008).genSelectFromCTSQL("cdc.dbo_orders_CT", "ESB_AUX"));
        try {
            // Asking for an Oracle generator over a SQL Server product fails with the CDC
            // configuration code.
            CdcSqlGeneratorFactory.createOracleSQLGenerator(server("Microsoft SQL Server", 10));
            fail("not an Oracle server");
        } catch (ESBException expected) {
            assertEquals(ExceptionCode.CONF_CDC, expected.getCode());
        }
    }

    /** A connection that answers only its database product name and major version. */
    private static Connection server(final String product, final int majorVersion) {
        // The metadata proxy answers two methods. Any other call throws
        // UnsupportedOperationException, so a factory that needs more than these two values fails
        // visibly.
        final DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(CDCConfigTest.class.getClassLoader(),
                new Class<?>[] {DatabaseMetaData.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getDatabaseProductName")) {
                            return product;
                        }
                        if (method.getName().equals("getDatabaseMajorVersion")) {
                            // The int is boxed to Integer, which the proxy unboxes for
                            // getDatabaseMajorVersion's int result.
                            return majorVersion;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        // The connection answers only getMetaData, handing back the same metadata proxy on every
        // call.
        return (Connection) Proxy.newProxyInstance(CDCConfigTest.class.getClassLoader(), new Class<?>[] {Connection.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getMetaData")) {
                            return meta;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
