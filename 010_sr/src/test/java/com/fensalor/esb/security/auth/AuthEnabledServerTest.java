/*
 * Prepares the auth tables in a local MySQL database with one test user, one role and one
 * permission. It then boots a copy of the test home in this JVM with AuthEnable switched to true
 * in esb.conf, and opens the remote-call protocol. The single test logs in over a socket console.
 * A wrong password must be refused, and the right one yields a token whose permission checks
 * separate a granted path from one that is not granted. Earlier test rows are deleted first by
 * their auth-test prefix, so repeated runs start from the same data.
 */
package com.fensalor.esb.security.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.util.codec.digest.MD5Util;
import com.fensalor.esb.sr.Homes;
import com.fensalor.net.Muxer;
import com.fensalor.server.Boot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server with auth switched on (AuthEnable true on ESBAuthService in esb.conf, as the
 * configuration tool sets it): a console logs in as a user of the auth tables (TBL_SECURITY_* of the
 * ESB database, checked by Shiro), and its grants are what the server sees.
 */
public class AuthEnabledServerTest {

    /**
     * Each entry ends with its key column, so adding " LIKE ?" makes a delete statement; for
     * example, the first becomes DELETE FROM TBL_SECURITY_USER WHERE PK_USER_ID LIKE ?, bound to
     * auth-test%.
     */
    private static final String[] TABLES = {"TBL_SECURITY_USER WHERE PK_USER_ID", "TBL_SECURITY_USER_ROLE WHERE PFK_USER_ID",
            "TBL_SECURITY_ROLE_PERMISSION WHERE PFK_ROLE_ID", "TBL_SECURITY_PERMISSION WHERE PK_PERMISSION_ID"};

    private static Boot boot;

    @BeforeClass
    public static void bootWithAuthOn() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/esb", "esb", "esb");
        try {
            for (String table : TABLES) {
                update(conn, "DELETE FROM " + table + " LIKE ?", "auth-test%");
            }
            // The password is stored as md5CryptSalt of "secret", and the test logs in with the
            // plain "secret".
            update(conn, "INSERT INTO TBL_SECURITY_USER (PK_USER_ID, C_PASSWORD, C_STATUS) VALUES (?,?,?)",
                    "auth-test-carol", MD5Util.md5CryptSalt("secret"), "NORMAL");
            update(conn, "INSERT INTO TBL_SECURITY_USER_ROLE VALUES (?,?)", "auth-test-carol", "auth-test-operator");
            // The only permission is on a path under /node1/messageflow, which the test later uses
            // to tell a granted path from the ftp path.
            update(conn, "INSERT INTO TBL_SECURITY_PERMISSION VALUES (?,?,?)", "auth-test-p1", "/node1/messageflow", "*");
            update(conn, "INSERT INTO TBL_SECURITY_ROLE_PERMISSION VALUES (?,?,?)", "auth-test-operator", "auth-test-p1", true);
        } finally {
            conn.close();
        }
        File home = new File(System.getProperty("com.fensalor.home"));
        Path authHome = new File(home.getParentFile(), "home-auth").toPath();
        Homes.copy(home.toPath(), authHome);
        Path conf = authHome.resolve("config/esb.conf");
        String text = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8);
        // The replace only works on that exact text; if esb.conf spells the attribute another way,
        // the file stays unchanged and the first assertion of the test fails.
        Files.write(conf, text.replace("<ATTRIBUTE NAME=\"AuthEnable\" VALUE=\"false\"/>",
                "<ATTRIBUTE NAME=\"AuthEnable\" VALUE=\"true\"/>").getBytes(StandardCharsets.UTF_8));
        boot = new Boot();
        boot.start(authHome.toFile());
        // behind the licence check, as a test may: the remote-call protocol
        CommSocketServerManager.start();
    }

    /**
     * Binds the values in order to the 1-based JDBC parameters and runs the statement once.
     */
    private static void update(Connection conn, String sql, Object... values) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i]);
        }
        stmt.execute();
        stmt.close();
    }

    @AfterClass
    public static void stop() {
        boot.stop();
    }

    @Test
    public void aUserOfTheAuthTablesLogsInAndHoldsItsGrants() throws Exception {
        assertEquals("true", ESBAuthService.getInstance().getAuthEnable());
        CommClient console = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
        try {
            IUserLoginManager logins = console.getProxy(IUserLoginManager.class);
            try {
                logins.login("auth-test-carol", "wrong");
                fail("logged in with a wrong password");
            } catch (ESBException expected) {
            }
            console.setUserToken(logins.login("auth-test-carol", "secret"));
            // Granted, because the path lies under the role's /node1/messageflow permission.
            assertTrue(logins.isPermitted("/node1/messageflow/orders/flow1:start"));
            // Refused, because no permission of the role covers the ftp path.
            assertFalse(logins.isPermitted("/node1/ftp/server1:start"));
        } finally {
            console.close();
        }
    }
}
