/*
 * Exercises the service registry end to end through a socket client. A class-level setup loads the
 * SR_ tables into MySQL and binds that data source and an in-VM ActiveMQ connection factory into
 * JNDI. It then registers an enabled center SRService, starts the event manager and its handlers,
 * and opens one client carrying the inner login's token. Each test takes manager proxies from that
 * shared client and checks a registry rule: role permissions reaching users, removal of a
 * distributed service, and cycle refusal in category and organization trees. The tests share one
 * database with distinct fixed ids. await polls for work done by asynchronous event handlers, and
 * receive reads a queue on the broker directly.
 */
package com.fensalor.esb.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.sr.CategoryManager;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.OrganizationManager;
import com.fensalor.esb.base.sr.PermissionManager;
import com.fensalor.esb.base.sr.RoleManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.UserManager;
import com.fensalor.esb.base.sr.event.service.RemoveServiceEvent;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.org.Organization;
import com.fensalor.esb.base.sr.model.auth.role.Role;
import com.fensalor.esb.base.sr.model.auth.user.User;
import com.fensalor.esb.base.sr.model.category.SRCategory;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.sr.auth.user.UserLoginManager;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registry's jobs as a console calls them: CommSocketClient over the Muxer's ESB_COMM protocol,
 * dispatched to the @ImplClass managers under SRAopListener, with SRService configured as the
 * center (Enable, Center) and its events on an embedded ActiveMQ as the boot sets it up.
 * <p>
 * SRService.startService cannot run here: its licence check refuses (no licence). The console
 * carries the registry's inner session (the one its event handlers use; the login of a registry
 * user is in ServerBootTest), and the event manager and the center's handlers are started as
 * startService would start them after the check.
 */
public class SRConsoleTest {

    private static BrokerService broker;

    private static BasicDataSource dataSource;

    /**
     * Used both by the JNDI binding the registry's events go through and by receive, which reads
     * forwarded events with it.
     */
    private static ActiveMQXAConnectionFactory factory;

    /**
     * One connection for all tests; it carries the inner session's token set at the end of
     * startRegistry.
     */
    private static CommClient client;

    @BeforeClass
    public static void startRegistry() throws Exception {
        dataSource = new BasicDataSource();
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        // The esb.test.db.url system property overrides the URL; without it a local esb_test
        // database is used.
        dataSource.setUrl(System.getProperty("esb.test.db.url", "jdbc:mysql://127.0.0.1:3306/esb_test"));
        dataSource.setUsername("esb");
        dataSource.setPassword("esb");
        // Tables are reloaded before the data source is bound, so each run starts from a dropped
        // and recreated SR_ schema.
        loadRegistryTables();
        CNContextFactory.rebind("JNDI/esb_db", dataSource);

        broker = new BrokerService();
        broker.setBrokerName("esb");
        // Non-persistent and without JMX or a shutdown hook, so the broker lives only in this JVM
        // and stopRegistry alone stops it.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        // create=false makes the vm transport attach to the broker started above instead of
        // creating another embedded one.
        factory = new ActiveMQXAConnectionFactory("vm://esb?create=false&jms.xaAckMode=1");
        // events travel as ObjectMessages: ActiveMQ reads only payloads of trusted packages
        factory.setTrustedPackages(Arrays.asList("com.fensalor", "java.lang", "java.util", "java.sql"));
        CNContextFactory.rebind("jms/ConnectionFactory", factory);

        SRService registry = new SRService();
        registry.setEnable(true);
        registry.setCenter(true);
        // Registered in Config under OBJECT_NAME before the handlers start, so lookups of the
        // service there find this configured instance.
        Config.addService(SRService.OBJECT_NAME, registry);
        EventManager.start();
        // initEventHandler is static and not public, so it is made accessible and invoked with a
        // null target, after EventManager.start.
        Method initEventHandler = SRService.class.getDeclaredMethod("initEventHandler");
        initEventHandler.setAccessible(true);
        initEventHandler.invoke(null);

        // The socket server must be up before the client connects to the Muxer's port.
        CommSocketServerManager.start();
        client = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
        // The inner login sets the current user token; copying it onto the client makes every
        // proxy call run under that session.
        UserLoginManager.innerLogin();
        client.setUserToken(UserLoginManager.getCurrentUserToken());
    }

    /** The SR_* statements of the shipped schema scripts, split at ';' as their runner does. */
    private static void loadRegistryTables() throws Exception {
        Connection conn = dataSource.getConnection();
        try {
            Statement st = conn.createStatement();
            // drop.sql runs before init.sql, so tables left by an earlier run are removed before
            // they are created again.
            for (String script : new String[] { "drop.sql", "init.sql" }) {
                String text = new String(Files.readAllBytes(Paths.get(Config.getFensalorHome(),
                        "dbscript", "init", "mysql", script)), StandardCharsets.UTF_8);
                // A piece runs only if it contains ' SR_' with a leading space, so a statement
                // like 'CREATE TABLE SR_X (...)' runs, while statements naming only other tables
                // and the blank piece after the last ';' are skipped.
                for (String piece : text.split(";")) {
                    if (piece.contains(" SR_")) {
                        st.execute(piece);
                    }
                }
            }
            st.close();
        } finally {
            conn.close();
        }
    }

    @AfterClass
    public static void stopRegistry() throws Exception {
        // Logout runs while the registry is still up; the null checks cover a setup that failed
        // before the client, broker or data source was made.
        UserLoginManager.innerLogout();
        if (client != null) {
            client.close();
        }
        // Events stop before the broker does.
        EventManager.stop();
        if (broker != null) {
            broker.stop();
        }
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Test
    public void aSystemPermissionGrantedToARoleReachesItsUsers() throws Exception {
        UserManager users = client.getProxy(UserManager.class);
        RoleManager roles = client.getProxy(RoleManager.class);
        PermissionManager permissions = client.getProxy(PermissionManager.class);

        User user = new User();
        user.setId("u-approver");
        user.setUserName("approver");
        users.addUser(user, new byte[] { 1, 2, 3 });
        Role role = new Role();
        role.setId("r-approvers");
        role.setRoleName("approvers");
        roles.addRole(role);
        permissions.addRoles("u-approver", Collections.singletonList("r-approvers"));
        // Checked before the grant, so the later true comes from the role change and not from
        // creating the user or role.
        assertFalse(permissions.hasSystemPermission("u-approver", Permission.CHECK_WEB_SERVICE));

        roles.addSystemPermissions("r-approvers", Collections.singletonList(Permission.CHECK_WEB_SERVICE));

        assertTrue(permissions.hasSystemPermission("u-approver", Permission.CHECK_WEB_SERVICE));
        assertFalse(permissions.hasSystemPermission("u-approver", Permission.DELETE_WEB_SERVICE));
    }

    @Test
    public void anUnregisteredServiceIsTakenBackFromTheRegistriesItWasDistributedTo() throws Exception {
        OrganizationManager orgs = client.getProxy(OrganizationManager.class);
        final DistributeManager distribution = client.getProxy(DistributeManager.class);
        ServiceManager services = client.getProxy(ServiceManager.class);

        Organization org = new Organization();
        org.setId("o-sales");
        org.setParentId("0");
        org.setName("sales");
        orgs.addOrganization(org);
        DistributeTask task = new DistributeTask();
        task.setId("t-r2");
        task.setName("to the registry of R2");
        task.setRemoteSRRouteName("R2");
        task.setUserName("sr");
        task.setPassword(new byte[] { 9 });
        // The task and the service below both belong to o-sales.
        task.setOrgId("o-sales");
        distribution.addDistributeTask(task);

        ServiceDescription ws = new ServiceDescription();
        ws.setId("ws-orders");
        ws.setName("orders");
        ws.setOrgId("o-sales");
        ws.setRouteName("node1");
        WSDLInfo wsdl = new WSDLInfo();
        wsdl.setFileName("orders.wsdl");
        wsdl.setContent("<definitions/>".getBytes(StandardCharsets.UTF_8));
        services.publishService(ws, wsdl);
        // approval fires AddServiceEvent: its handler distributes the service along the task
        services.approveService("ws-orders", "WS-ORDERS", "ok", null, null);
        // Waits up to 30 s for exactly one distribution record for the service.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return distribution.getDistributeServiceInfoByService("ws-orders").size() == 1;
            }
        });

        services.removeService("ws-orders");

        // RemoveServiceEvent: its handler forwards it to R2 and drops the distribution record
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return distribution.getDistributeServiceInfoByService("ws-orders").isEmpty();
            }
        });
        // R2's queue lives on the local broker under the name ESBEventQueue@R2; finding the event
        // there shows the handler routed it toward R2.
        RemoveServiceEvent forwarded = receive("ESBEventQueue@R2", RemoveServiceEvent.class);
        assertEquals("ws-orders", forwarded.getServiceDescription().getId());
    }

    @Test
    public void aCategoryTreeLosesItsWholeSubtreeAndTakesNoLoop() throws Exception {
        CategoryManager categories = client.getProxy(CategoryManager.class);
        categories.addCategory(category("c-all", "0"));
        categories.addCategory(category("c-goods", "c-all"));
        categories.addCategory(category("c-food", "c-goods"));
        categories.addCategory(category("c-fruit", "c-food"));

        try {
            categories.updateCategory(category("c-goods", "c-fruit"));
            fail("a category was moved under its own descendant");
        } catch (SRException expected) {
        }
        // Names equal ids (see category), so an unchanged chain reads as its ids from the root
        // down, joined by '/'.
        assertEquals("c-all/c-goods/c-food/c-fruit", categories.getFullPathById("c-fruit"));

        categories.removeCategoryAndChild("c-goods");
        // Only the removed node and its descendants are checked; for each one getCategory must now
        // throw SRException.
        for (String id : new String[] { "c-goods", "c-food", "c-fruit" }) {
            try {
                categories.getCategory(id);
                fail("left behind: " + id);
            } catch (SRException expected) {
            }
        }
    }

    @Test
    public void anOrganizationIsNotMovedUnderItsOwnChild() throws Exception {
        OrganizationManager orgs = client.getProxy(OrganizationManager.class);
        Organization parent = organization("o-head", "0");
        orgs.addOrganization(parent);
        orgs.addOrganization(organization("o-branch", "o-head"));

        // The object that was added is changed locally and sent back, so only its parentId differs
        // from the stored row.
        parent.setParentId("o-branch");
        try {
            orgs.updateOrganization(parent);
            fail("an organization was moved under its own child");
        } catch (SRException expected) {
        }
        // Reread from the server, so the parent still being 0 shows the refused update wrote
        // nothing.
        assertEquals("0", orgs.getOrganization("o-head").getParentId());
    }

    /**
     * The id doubles as the name, which is why getFullPathById yields ids.
     */
    private static SRCategory category(String id, String parentId) {
        SRCategory category = new SRCategory();
        category.setId(id);
        category.setParentId(parentId);
        category.setName(id);
        return category;
    }

    private static Organization organization(String id, String parentId) {
        Organization org = new Organization();
        org.setId(id);
        org.setParentId(parentId);
        org.setName(id);
        return org;
    }

    /**
     * Polls every 200 ms for up to 30 s; the deadline is checked only after a false result, so a
     * condition already true returns at once and one that stays false fails with 'timed out'.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    /**
     * Opens its own non-transacted connection per call. Auto-acknowledged messages of other types
     * are consumed and skipped. It gives up once 10 s pass with no new message, however many were
     * skipped before.
     */
    private static <T> T receive(String queue, Class<T> type) throws Exception {
        javax.jms.Connection conn = factory.createConnection();
        try {
            conn.start();
            Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
            for (Message msg = consumer.receive(10000); msg != null; msg = consumer.receive(10000)) {
                Object event = ((ObjectMessage) msg).getObject();
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " on " + queue);
        } finally {
            // Closing the connection also closes its session and consumer, whichever way the loop
            // ends.
            conn.close();
        }
    }
}
