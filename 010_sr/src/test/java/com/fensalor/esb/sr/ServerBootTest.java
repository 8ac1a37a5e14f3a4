/*
 * Boots the server once for the class from the home folder named by the com.fensalor.home
 * property, then starts the socket server. Each test opens its own socket client and reaches
 * managers through proxies. The tests check which configured ESB services are registered, started
 * or ignored, and that guarded managers refuse calls until a login token is set. They also check
 * that logins reject wrong passwords, that a new user can change its own password, and that a
 * registry call failing after its first write is rolled back. Every client is closed in a finally
 * block. The user test deletes its user before and after, and the rollback test clears its row
 * first and reads the esb database over JDBC.
 */
package com.fensalor.esb.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.monitor.IOperationLogManager;
import com.fensalor.esb.base.monitor.model.OperationLogInfo;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.UserManager;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.usermanager.IUserManager;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.usermanager.model.UserInfo;
import com.fensalor.net.Muxer;
import com.fensalor.server.Boot;
import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.service.ServiceConfig;
import com.fensalor.service.ServiceConfigParser;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's start: the stand-in host boots the services of the shipped esb.conf (a copy of the
 * home folder in target/home, over the ESB database that bin/setup-db loads), and a console reaches
 * the managers over the Muxer, logging in as the shipped first user admin/admin.
 */
public class ServerBootTest {

    /**
     * Kept for the whole class: tests read its started and ignored services, and stopTheServer
     * stops it.
     */
    private static Boot boot;

    private static File home;

    @BeforeClass
    public static void bootTheServer() throws Exception {
        // The home must hold config/esb.conf, which the first test parses again.
        home = new File(System.getProperty("com.fensalor.home"));
        boot = new Boot();
        boot.start(home);
        // behind the check, as a test may: the remote-call protocol the licence keeps off
        CommSocketServerManager.start();
    }

    @AfterClass
    public static void stopTheServer() {
        boot.stop();
    }

    @Test
    public void bootsTheListedServicesBehindTheLicenceCheck() throws Exception {
        List<String> running = new ArrayList<String>();
        for (Service service : boot.getStarted()) {
            running.add(service.getName());
        }
        List<ServiceConfig> listed = new ArrayList<ServiceConfig>();
        for (ServiceConfig config : new ServiceConfigParser().parse(new File(home, "config/esb.conf").toURI().toURL())) {
            // the host's own entries (Muxer, MQ bootstrap) are not ESB services
            if (config.getClassName().startsWith("com.fensalor.esb.")) {
                listed.add(config);
            }
        }
        for (ServiceConfig config : listed) {
            // Both checks use the name Service.createServiceName builds from the configured name,
            // and they hold for the listed services that did not start too.
            assertNotNull(config.getName(), Config.getService(Service.createServiceName(config.getName())));
            assertTrue(Config.getMBeanServer().isRegistered(Service.createServiceName(config.getName())));
        }
        // ESBBaseService refuses for want of a licence; SRService's own licence check refuses too
        assertEquals(Arrays.asList("ESBBaseService"), boot.getIgnored());
        // With, say, 12 listed ESB services, exactly 10 must be started.
        assertEquals(listed.size() - 2, running.size());
        assertTrue(running.contains("DataSourceConfigService"));

        CommClient client = connect();
        try {
            // the operation log of the ESB's own database, paged by the dialect's paging SQL
            PagingResult<OperationLogInfo> page = client.getProxy(IOperationLogManager.class).listOperationLogs(1, 10);
            assertTrue(page.getResult().size() <= 10);
        } finally {
            client.close();
        }
    }

    @Test
    public void aGuardedManagerAnswersOnlyAfterTheConsoleLogsIn() throws Exception {
        CommClient client = connect();
        try {
            IDataSourceConfigManager dataSources = client.getProxy(IDataSourceConfigManager.class);
            try {
                dataSources.getDataSources();
                fail("the data sources were listed before the login");
            } catch (UndeclaredThrowableException expected) {
                // the refusal of ESBAopListener, as CommInvoker hands it on (in an ESBWrapperException)
                assertTrue(expected.getCause().toString(), expected.getCause().toString().contains("用户未登录"));
            }
            ESBUserToken token = client.getProxy(IUserLoginManager.class).login("admin", "admin");
            // dataSources was fetched before this, so the token set here also applies to proxies
            // obtained earlier.
            client.setUserToken(token);
            List<String> names = new ArrayList<String>();
            for (DataSourceInfo info : dataSources.getDataSources()) {
                names.add(info.getName());
            }
            assertTrue(names.toString(), names.contains("esb_db"));
        } finally {
            client.close();
        }
    }

    @Test
    public void aCategoryTreeCrossesTheWire() throws Exception {
        CommClient client = connect();
        try {
            client.setUserToken(client.getProxy(IUserLoginManager.class).login("admin", "admin"));
            Category tree = client.getProxy(ICategoryManager.class).getCategoryByType(CategoryType.MESSAGEFLOW);
            assertEquals(CategoryType.MESSAGEFLOW, tree.getType());
            assertEquals("", tree.getId());
        } finally {
            client.close();
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        CommClient client = connect();
        try {
            client.getProxy(IUserLoginManager.class).login("admin", "wrong");
            fail("logged in with a wrong password");
        } catch (ESBException expected) {
        } finally {
            client.close();
        }
    }

    @Test
    public void aNewUserLogsInAndChangesItsPassword() throws Exception {
        CommClient admin = connect();
        CommClient console = connect();
        try {
            admin.setUserToken(admin.getProxy(IUserLoginManager.class).login("admin", "admin"));
            IUserManager users = admin.getProxy(IUserManager.class);
            // A user left by an earlier run is deleted first so create does not meet the same id.
            if (users.getUserInfoById("operator-1") != null) {
                users.delete("operator-1");
            }
            UserInfo operator = new UserInfo();
            operator.setId("operator-1");
            operator.setUserName("operator");
            operator.setPassword("first");
            operator.setParent("admin");
            assertTrue(users.create(operator));

            IUserLoginManager logins = console.getProxy(IUserLoginManager.class);
            console.setUserToken(logins.login("operator", "first"));
            IUserManager own = console.getProxy(IUserManager.class);
            UserInfo self = own.getUserInfoByName("operator");
            // The record read back is changed and sent whole to update.
            self.setPassword("second");
            assertTrue(own.update(self));
            try {
                // The old password must now fail and the new one must log in; the admin session
                // then deletes the user.
                logins.login("operator", "first");
                fail("the old password still logs in");
            } catch (ESBException expected) {
            }
            assertEquals("operator", logins.login("operator", "second").getUserName());
            assertTrue(users.delete("operator-1"));
        } finally {
            admin.close();
            console.close();
        }
    }

    @Test
    public void theRegistryLogsInItsShippedAdministrator() throws Exception {
        CommClient client = connect();
        try {
            UserManager users = client.getProxy(UserManager.class);
            try {
                users.login("admin", "wrong".getBytes(StandardCharsets.UTF_8));
                fail("the registry took a wrong password");
            } catch (SRException expected) {
            }
            SRUserToken token = users.login("admin", "admin".getBytes(StandardCharsets.UTF_8));
            client.setUserToken(token);
            assertEquals("admin", token.getUserId());
            // the session is the administrator's own: it may change its password
            assertTrue(users.getUser("admin").getUserOperations().contains(SROperations.USER_CHANGE_PASSWORD));
        } finally {
            client.close();
        }
    }

    @Test
    public void aRegistryCallThatFailsAfterItsFirstWriteLeavesNoRow() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/esb", "esb", "esb");
        // A row left by an earlier run would make the final count 1 even if the rollback worked.
        conn.createStatement().execute("DELETE FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID='t-rolled-back'");
        CommClient client = connect();
        try {
            client.setUserToken(client.getProxy(UserManager.class).login("admin", "admin".getBytes(StandardCharsets.UTF_8)));
            DistributeTask task = new DistributeTask();
            task.setId("t-rolled-back");
            task.setName("to R9");
            task.setRemoteSRRouteName("R9");
            task.setPassword(new byte[] {9});
            try {
                // the task is written, then its event is refused: the registry's events do not run here
                client.getProxy(DistributeManager.class).addDistributeTask(task);
                fail("the task was added without its event");
            } catch (SRException expected) {
            }
        } finally {
            client.close();
        }
        try {
            // Counted on the test's own connection after the client is closed; zero means the
            // insert made before the refusal was undone.
            ResultSet rows = conn.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID='t-rolled-back'");
            rows.next();
            assertEquals(0, rows.getInt(1));
        } finally {
            conn.close();
        }
    }

    /**
     * Each call opens a new connection to the Muxer's port, so each test starts with no user
     * token.
     */
    private static CommClient connect() throws Exception {
        return CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
    }
}
