/*
 * Checks paging and counting of the file transfer log. setUp empties EDA_FILE_TRANSPORT and
 * inserts three rows for pool "orders": two under this node's router name and one under
 * "other-node", each started some minutes ago and ended ten seconds later. The test expects a page
 * for the pool to hold only this node's two rows, with b.csv, the more recent start, first and its
 * status text mapped to an AMQTransFileStatus. It also checks counts filtered by status and name,
 * and by node.
 */
package com.fensalor.esb.config.filetrans;

import static org.junit.Assert.assertEquals;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.constant.MQFileTransConstant.AMQTransFileStatus;
import com.fensalor.esb.base.resource.filetrans.log.IFileTransLogConfigManager;
import com.fensalor.esb.base.resource.filetrans.log.model.EDAFileTransport;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

/**
 * The log of the files this node's file pools sent and received (EDA_FILE_TRANSPORT), as a console
 * pages it through IFileTransLogConfigManager (CommInvoker): by default the rows of this node's
 * router only.
 */
public class FileTransLogConfigManagerTest {

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            // Emptying the table first makes the totals depend on these three rows alone.
            conn.createStatement().execute("DELETE FROM EDA_FILE_TRANSPORT");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO EDA_FILE_TRANSPORT (ID, POOL_NAME, FILE_NAME, "
                    + "FILE_SIZE, FILE_STATUS, CURRENT_BYTES, SPEED, NODE_NAME, START_TIME, END_TIME) "
                    + "VALUES (?, 'orders', ?, 100, ?, 100, 10, ?, ?, ?)");
            // Each row holds id, file name, status text, node and the number of minutes before now
            // that the transfer started.
            Object[][] rows = {{"f1", "a.csv", "SEND_SUCCESS", MQUtil.getRouterName(), 3},
                    {"f2", "b.csv", "SEND_FAIL", MQUtil.getRouterName(), 2},
                    {"f3", "c.csv", "SEND_SUCCESS", "other-node", 1}};
            for (Object[] row : rows) {
                insert.setString(1, (String) row[0]);
                insert.setString(2, (String) row[1]);
                insert.setString(3, (String) row[2]);
                insert.setString(4, (String) row[3]);
                // Minutes times 60000 ms; for example 3 places the start 180000 ms before now.
                Timestamp start = new Timestamp(System.currentTimeMillis() - (Integer) row[4] * 60000L);
                insert.setTimestamp(5, start);
                // Ends 10000 ms after the start; size, bytes and speed are fixed in the statement.
                insert.setTimestamp(6, new Timestamp(start.getTime() + 10000));
                insert.execute();
            }
        } finally {
            conn.close();
        }
    }

    @Test
    public void pagesTheFileTransfersOfThisNode() throws Exception {
        IFileTransLogConfigManager log = CommInvoker.getLocalService(IFileTransLogConfigManager.class);

        // Every filter is null except pool "orders", with the page starting at 0 and holding at
        // most 10 rows.
        PagingResult<EDAFileTransport> page = log.getAMQFileTransLogInfo(null, null, null, "orders", 0, 10, null, null);
        // Two, not three, because the row of other-node is left out when no node is named.
        assertEquals(2, page.getTotalCount());
        assertEquals("b.csv", page.getResult().get(0).getFileName());
        assertEquals(AMQTransFileStatus.SENDFAILED, page.getResult().get(0).getFileStatus());
        // a.csv is this node's only successful transfer that matches the name filter "a".
        assertEquals(1, log.getAMQFileTransLogInfoCounts(AMQTransFileStatus.SENDSUCCESSED, null, "a", null, null, null));
        // Naming other-node selects its single row, f3.
        assertEquals(1, log.getAMQFileTransLogInfoCounts(null, "other-node", null, null, null, null));
    }
}
