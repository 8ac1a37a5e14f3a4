/*
 * Sets up a MySQL data source under the JNDI name JDBCRealm reads, and rebuilds the security
 * tables from the drop and init scripts. It then seeds three users, one role, and a grant and a
 * forbid for that role. The auth service is registered, initialised and started before AuthManager
 * is fetched, so every test runs against this fixed data.
 */
package com.fensalor.esb.security.auth.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.security.auth.AuthenticationException;
import com.fensalor.esb.security.auth.ESBAuthService;
import com.fensalor.esb.security.auth.IAuthManager;
import com.fensalor.esb.security.auth.UsernamePasswordToken;
import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.server.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login and permission checks through AuthManager with auth switched on, Shiro configured from the
 * home folder's config/shiro.ini (read relative to the working directory, which must be the home
 * folder) and JDBCRealm over the security tables in esb_test.
 */
public class AuthManagerTest {

    /**
     * Set once in setUp after the service has started; the tests share it.
     */
    private static IAuthManager authManager;

    @BeforeClass
    public static void setUp() throws Exception {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName("com.mysql.cj.jdbc.Driver");
        ds.setUrl("jdbc:mysql://127.0.0.1:3306/esb_test");
        ds.setUsername("esb");
        ds.setPassword("esb");
        // This binding must come before service.init and start, so the realm can find its data
        // source when the first login comes in.
        CNContextFactory.rebind("JNDI/esb_db", ds);

        Connection conn = ds.getConnection();
        try {
            Statement stmt = conn.createStatement();
            // Dropping and then re-creating the tables means each run starts from empty tables, so
            // the inserts below cannot hit existing keys.
            for (String script : new String[] {"security_drop.sql", "security_init.sql"}) {
                File file = Config.getFile("dbscript/init/mysql/" + script);
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The split is plain text, so the scripts may use ';' only to end statements; a
                // semicolon inside a literal would split the statement.
                for (String sql : text.split(";")) {
                    // Skips the blank piece after the last ';' and any empty statements.
                    if (!sql.trim().isEmpty()) {
                        stmt.execute(sql);
                    }
                }
            }
            insert(conn, "INSERT INTO TBL_SECURITY_USER (PK_USER_ID, C_PASSWORD, C_STATUS) VALUES (?,?,?)",
                    "alice", "secret", "NORMAL");
            // Bob's password is right, but the DELETED status excludes him from the realm's
            // password query.
            insert(conn, "INSERT INTO TBL_SECURITY_USER (PK_USER_ID, C_PASSWORD, C_STATUS) VALUES (?,?,?)",
                    "bob", "secret", "DELETED");
            // Carol has no role row, so she is granted nothing.
            insert(conn, "INSERT INTO TBL_SECURITY_USER (PK_USER_ID, C_PASSWORD, C_STATUS) VALUES (?,?,?)",
                    "carol", "secret", "NORMAL");
            insert(conn, "INSERT INTO TBL_SECURITY_USER_ROLE VALUES (?,?)", "alice", "operator");
            // The columns are filled by position, in the order id, resource, action.
            insert(conn, "INSERT INTO TBL_SECURITY_PERMISSION VALUES (?,?,?)", "p1", "/node1/messageflow", "*");
            insert(conn, "INSERT INTO TBL_SECURITY_PERMISSION VALUES (?,?,?)", "p2", "/node1/messageflow/secret", "*");
            // The operator role is granted p1 and forbidden p2; the forbid wins wherever both
            // apply.
            insert(conn, "INSERT INTO TBL_SECURITY_ROLE_PERMISSION VALUES (?,?,?)", "operator", "p1", true);
            insert(conn, "INSERT INTO TBL_SECURITY_ROLE_PERMISSION VALUES (?,?,?)", "operator", "p2", false);
        } finally {
            conn.close();
        }

        ESBAuthService service = new ESBAuthService();
        // Authentication is switched on through a string value, and the service is registered in
        // Config before init and start are called.
        service.setAuthEnable("true");
        Config.addService(ESBAuthService.OBJECT_NAME, service);
        service.init();
        service.start();
        authManager = AuthManager.getInstance();
    }

    private static void insert(Connection conn, String sql, Object... values) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i]);
        }
        stmt.execute();
    }

    @Test
    public void loggedInUserHoldsGrantedPermissionsButNotForbiddenOrUngrantedOnes() {
        authManager.login(new UsernamePasswordToken("alice", "secret"));
        assertTrue(authManager.isLoggined("alice"));
        // Example: flow1 under /node1/messageflow/orders falls under the granted p1 only, so it is
        // allowed. flow2 under secret falls under both p1 and the forbidden p2, so it is refused.
        // The ftp path falls under neither, so it is refused too.
        assertTrue(authManager.isPermitted("alice", "/node1/messageflow/orders/flow1:start"));
        assertFalse(authManager.isPermitted("alice", "/node1/messageflow/secret/flow2:start"));
        assertFalse(authManager.isPermitted("alice", "/node1/ftp/server1:start"));
    }

    @Test
    public void usersLoggedInOnOneThreadKeepTheirOwnPermissions() {
        authManager.login(new UsernamePasswordToken("alice", "secret"));
        // Two users log in on the same thread; each check must use the named user's own grants,
        // not those of the last login.
        authManager.login(new UsernamePasswordToken("carol", "secret"));
        assertTrue(authManager.isPermitted("alice", "/node1/messageflow/orders/flow1:start"));
        // Carol has no roles, so the same permission that alice holds is refused for her.
        assertFalse(authManager.isPermitted("carol", "/node1/messageflow/orders/flow1:start"));
        authManager.logout("carol");
        // Logging out carol must leave alice logged in.
        assertTrue(authManager.isLoggined("alice"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            // The exception caught is the ESB AuthenticationException, not Shiro's, so the test
            // also checks that AuthManager wraps Shiro's error.
            authManager.login(new UsernamePasswordToken("alice", "wrong"));
            fail("login with a wrong password accepted");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void deletedUserIsRefused() {
        try {
            authManager.login(new UsernamePasswordToken("bob", "secret"));
            fail("login of a deleted user accepted");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void allPermissionsListTheGrantsOfTheUsersRoles() {
        // Read straight from the grants query, without a login.
        String[] permissions = authManager.getAllPermissions("alice");
        // Sorting fixes the order: "/node1/messageflow/secret:..." comes before
        // "/node1/messageflow:..." because '/' (0x2F) sorts below ':' (0x3A).
        Arrays.sort(permissions);
        assertArrayEquals(new String[] {"/node1/messageflow/secret:*:false", "/node1/messageflow:*:true"},
                permissions);
    }
}
