/*
 * Checks the console user store and its logins against rows written straight into
 * ESB_USER_MANAGER. Before each test, setUp rewrites the table with three users: admin is its own
 * parent, ops is under admin and night is under ops. All three share one stored digest. The tests
 * then call the IUserManager obtained locally through CommInvoker, covering listing by parent,
 * editing, deleting, identifying by digest, refused logins, refused updates and a parent cycle.
 */
package com.fensalor.esb.config.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.usermanager.IUserManager;
import com.fensalor.esb.base.usermanager.model.UserInfo;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The console users of ESB_USER_MANAGER and their logins (IUserManager, IUserLoginManager through
 * CommInvoker), over rows of the table as an earlier installation left them. Logins and new users
 * over the wire are in 010_sr's ServerBootTest.
 */
public class UserManagerTest {

    /**
     * Fetched again in each setUp, after the table has been rewritten for that test.
     */
    private IUserManager users;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            // Clearing the table first leaves exactly the three rows below, whatever an earlier
            // test deleted or added, so counts such as 3 hold in every test.
            conn.createStatement().execute("DELETE FROM ESB_USER_MANAGER");
            PreparedStatement insert = conn.prepareStatement(
                    "INSERT INTO ESB_USER_MANAGER (ID, USER_NAME, PASSWORD, PARENT, SHOW_WELCOME_PAGE) VALUES (?, ?, ?, ?, 'true')");
            // Each row is {ID, USER_NAME, PARENT}, and PARENT holds a user name, not an ID.
            String[][] rows = {{"u1", "admin", "admin"}, {"u2", "ops", "admin"}, {"u3", "night", "ops"}};
            for (String[] row : rows) {
                insert.setString(1, row[0]);
                insert.setString(2, row[1]);
                // Every user gets the same digest, which the identify test and the blank-password
                // check compare against.
                insert.setString(3, "0A0B0C");
                insert.setString(4, row[2]);
                insert.execute();
            }
        } finally {
            conn.close();
        }
        users = CommInvoker.getLocalService(IUserManager.class);
    }

    @Test
    public void listsEditsAndRemovesUsers() throws Exception {
        // getUsers walks the users whose PARENT is the given name: admin yields admin (its own
        // parent) and ops, and ops yields night, three in all; the names are the failure message.
        assertEquals(3, users.getAllUser().size());
        assertEquals(names(users.getUsers("admin")).toString(), 3, users.getUsers("admin").size());
        // The user asked for is not listed itself: only night has PARENT 'ops'.
        assertEquals("[night]", names(users.getUsers("ops")).toString());

        // Read by name but checked below by ID, so the update is shown to hit row u2.
        UserInfo ops = users.getUserInfoByName("ops");
        ops.setLinkMan("Li");
        ops.setPassword("");
        assertTrue(users.update(ops));
        assertEquals("Li", users.getUserInfoById("u2").getLinkMan());
        // a blank password keeps the stored one
        assertEquals("0A0B0C", users.getUserInfoById("u2").getPassword());

        // Deletion goes by ID, while exist goes by user name.
        assertTrue(users.delete("u3"));
        assertFalse(users.exist("night"));
        assertNull(users.getUserInfoById("u3"));
    }

    @Test
    public void theStoredDigestIdentifiesAUserAndNothingElse() throws Exception {
        // The lower-case form of the stored digest is accepted; one changed digit, or an unknown
        // user with the right digest, is refused.
        assertTrue(users.identify("ops", "0a0b0c"));
        assertFalse(users.identify("ops", "0A0B0D"));
        assertFalse(users.identify("nobody", "0A0B0C"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        IUserLoginManager logins = CommInvoker.getLocalService(IUserLoginManager.class);
        try {
            logins.login("ops", "wrong");
            fail("logged in with a wrong password");
        } catch (ESBException expected) {
        }
        // After the refused login no session is logged in, so an arbitrary session id reads as not
        // logged in.
        assertFalse(logins.isLogin("any-session"));
    }

    @Test
    public void aUserWithoutParentIsRefused() throws Exception {
        UserInfo orphan = users.getUserInfoByName("night");
        // An empty parent makes update throw ESBException.
        orphan.setParent("");
        try {
            users.update(orphan);
            fail("a user without parent was saved");
        } catch (ESBException expected) {
        }
    }

    @Test
    public void aUserCannotBeRenamedToAnotherUsersName() throws Exception {
        UserInfo night = users.getUserInfoByName("night");
        night.setUserName("ops");
        try {
            users.update(night);
            fail("two users were given the name ops");
        } catch (ESBException expected) {
        }
        // The refused rename leaves both rows unchanged: ops is still u2 and u3 is still night.
        assertEquals("u2", users.getUserInfoByName("ops").getId());
        assertEquals("night", users.getUserInfoById("u3").getUserName());
    }

    @Test
    public void usersWhoseParentsFormACycleAreListedOnce() throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            // Inserted through JDBC, and each row names the other as parent.
            conn.createStatement().execute("INSERT INTO ESB_USER_MANAGER (ID, USER_NAME, PASSWORD, PARENT, SHOW_WELCOME_PAGE)"
                    + " VALUES ('t3-a', 't3-east', '0A0B0C', 't3-west', 'true'), ('t3-b', 't3-west', '0A0B0C', 't3-east', 'true')");
            // t3-east yields t3-west, whose child is t3-east again; the walk stops there, so each
            // appears once, in the order reached.
            assertEquals("[t3-west, t3-east]", names(users.getUsers("t3-east")).toString());
        } finally {
            // Runs even when the assertion fails.
            conn.createStatement().execute("DELETE FROM ESB_USER_MANAGER WHERE ID IN ('t3-a', 't3-b')");
            conn.close();
        }
    }

    /**
     * Keeps the order of the list getUsers returned, which the string comparisons rely on.
     */
    private static List<String> names(List<UserInfo> infos) {
        List<String> names = new ArrayList<String>();
        for (UserInfo info : infos) {
            names.add(info.getUserName());
        }
        return names;
    }
}
