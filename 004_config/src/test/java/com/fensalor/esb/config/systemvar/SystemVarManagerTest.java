/*
 * Drives the system-variable manager end to end against the configuration database. Each test
 * starts with empty variable and relation tables and gets the manager through CommInvoker. The
 * tests then check paging, name search, modify and delete of variables, and saving and deleting
 * the process relations that point at them. A relation can only name variables that were created
 * earlier in the same test, because saveRelation refuses names it cannot find.
 */
package com.fensalor.esb.config.systemvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.systemvar.ISystemVarManager;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarRelationModel;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;

/**
 * System variables (ESB_VAR_SYSTEM) and the processes that use them (ESB_VAR_RELATION), as a
 * console keeps them through ISystemVarManager (CommInvoker), paged by the MySQL dialect.
 */
public class SystemVarManagerTest {

    /**
     * Looked up again in setUp, after the tables are emptied, so each test starts from a fresh
     * service reference.
     */
    private ISystemVarManager vars;

    @Before
    public void setUp() throws Exception {
        // Starts the environment before the tables are touched and before the local service is
        // looked up.
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            // Both tables are emptied, so totals such as 3 and 2 below count only this test's
            // rows. Relations left by another test would otherwise show up in getVarActivityList.
            conn.createStatement().execute("DELETE FROM ESB_VAR_SYSTEM");
            conn.createStatement().execute("DELETE FROM ESB_VAR_RELATION");
        } finally {
            // Closed in finally, so a failing DELETE does not leave the connection open.
            conn.close();
        }
        vars = CommInvoker.getLocalService(ISystemVarManager.class);
    }

    @Test
    public void keepsVariablesAndTheProcessesThatUseThem() throws Exception {
        // pages count from 0, sorted by name descending
        assertTrue(vars.create(variable("FTP_HOST", "10.0.0.1")));
        assertTrue(vars.create(variable("FTP_PORT", "21")));
        assertTrue(vars.create(variable("MAIL_HOST", "10.0.0.9")));

        // With descending names the order is MAIL_HOST, FTP_PORT, FTP_HOST. Page 0 of size 2
        // therefore holds MAIL_HOST and FTP_PORT, while the total stays 3.
        PagingResult<SystemVarModel> page = vars.listSystemVars(0, 2);
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getResult().size());
        assertEquals("MAIL_HOST", page.getResult().get(0).getVarName());
        SystemVarModel search = new SystemVarModel();
        search.setVarName("ftp");
        // The lower-case fragment "ftp" matches FTP_HOST and FTP_PORT but not MAIL_HOST, so the
        // search matches part of a name and ignores case.
        assertEquals(2, vars.querySystemVars(search, 0, 10).getTotalCount());

        // modify finds the row by name and replaces its value, here 21 with 2121.
        assertTrue(vars.modify(variable("FTP_PORT", "2121")));
        assertEquals("2121", vars.querySystemVarsByName("FTP_PORT").getVarValue());

        SystemVarProcessRelationModel orders = new SystemVarProcessRelationModel();
        orders.setProcessID("p-orders");
        orders.setProcessName("orders");
        // The name is given in lower case, yet the lookup of FTP_HOST below finds this relation.
        orders.add("ftp_host", "upload");
        orders.add("FTP_PORT", "upload");
        vars.saveRelation(orders);
        PagingResult<SystemVarRelationModel> used = vars.queryRelationByName("FTP_HOST", 0, 10);
        assertEquals(1, used.getTotalCount());
        assertEquals("p-orders", used.getResult().get(0).getProcessID());
        // Two relation rows exist, one for each variable the process uses.
        assertEquals(2, vars.getVarActivityList(0, 10).getTotalCount());

        // Deleting by process id removes both of its rows, taking the count from 2 to 0.
        assertTrue(vars.deleteRelation("p-orders"));
        assertEquals(0, vars.getVarActivityList(0, 10).getTotalCount());
        assertTrue(vars.deleteSystemVar("MAIL_HOST"));
        // A deleted name reads back as null rather than throwing.
        assertNull(vars.querySystemVarsByName("MAIL_HOST"));
    }

    @Test
    public void aDuplicateNameIsRefused() throws Exception {
        vars.create(variable("FTP_HOST", "10.0.0.1"));
        try {
            vars.create(variable("FTP_HOST", "10.0.0.2"));
            fail("a second FTP_HOST was created");
        } catch (ESBException expected) {
        }
        assertEquals("10.0.0.1", vars.querySystemVarsByName("FTP_HOST").getVarValue());
    }

    @Test
    public void aProcessUsingAnUnknownVariableIsRefusedWholly() throws Exception {
        vars.create(variable("FTP_HOST", "10.0.0.1"));
        SystemVarProcessRelationModel orders = new SystemVarProcessRelationModel();
        orders.setProcessID("p-orders");
        orders.setProcessName("orders");
        orders.add("FTP_HOST", "upload");
        // One known and one unknown name go into the same save.
        orders.add("NO_SUCH_VAR", "upload");
        try {
            vars.saveRelation(orders);
            fail("a relation to an unknown variable was saved");
        } catch (ESBException expected) {
            // The message lists the unknown name followed by a semicolon.
            assertTrue(expected.getMessage(), expected.getMessage().contains("NO_SUCH_VAR;"));
        }
        // Nothing is stored, not even the FTP_HOST row, so the save is all or nothing.
        assertFalse(vars.getVarActivityList(0, 10).getTotalCount() > 0);
    }

    /**
     * Builds a variable whose description is its name in lower case, e.g. FTP_HOST gets ftp_host.
     */
    private static SystemVarModel variable(String name, String value) {
        SystemVarModel model = new SystemVarModel();
        model.setVarName(name);
        model.setVarValue(value);
        model.setVarDesc(name.toLowerCase());
        return model;
    }
}
