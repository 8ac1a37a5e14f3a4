/*
 * Checks the web service monitor's statistics and paged invocation logs against four rows written
 * into EDA_WSINVOKE_LOG. Each row's start time is set relative to NOW, and every query uses the
 * window FROM..TO. setUp loads the table, inserts the rows through call, and then obtains
 * IWSMonitorManager locally through CommInvoker.
 */
package com.fensalor.esb.config.ws.monitor;

import static org.junit.Assert.assertEquals;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.constant.WSSecurityConstant.InvokeState;
import com.fensalor.esb.base.monitor.IWSMonitorManager;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.config.ConfigTestEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web service monitor over the invocation log EDA_WSINVOKE_LOG, as the console asks
 * IWSMonitorManager: "ws_orders" was called three times (two answered in 10 and 30 ms, one failed in
 * the server after 20 ms), "ws_stock" once.
 */
public class WSMonitorManagerTest {

    /**
     * Truncated to whole seconds, e.g. 1234567 becomes 1234000, so every timestamp derived from it
     * has no milliseconds.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    /**
     * One hour before NOW, so calls made 1 to 3 minutes ago all fall inside the window.
     */
    private static final Timestamp FROM = new Timestamp(NOW - 60 * 60 * 1000L);

    private static final Timestamp TO = new Timestamp(NOW + 60 * 1000L);

    private static IWSMonitorManager monitor;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        ConfigTestEnv.loadTables("EDA_WSINVOKE_LOG");
        Connection conn = ConfigTestEnv.connect();
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO EDA_WSINVOKE_LOG (ID, SERVICE_ID, SERVICE_NAME, "
                    + "SERVICE_TYPE, INVOKE_START_TIME, INVOKE_STATE, INVOKE_EXCEPTION, RESPONSE_TIME, REQUEST_DATA_SIZE, "
                    + "RESPONSE_DATA_SIZE) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // c3, one minute ago, is the newest ws_orders call and c1 the oldest.
            call(ps, "c1", "ws_orders", 3, InvokeState.INVOKE_ENDED, null, 10);
            call(ps, "c2", "ws_orders", 2, InvokeState.SERVER_HANDLE_EXCEPTION, "no stock", 20);
            call(ps, "c3", "ws_orders", 1, InvokeState.INVOKE_ENDED, null, 30);
            call(ps, "c4", "ws_stock", 1, InvokeState.INVOKE_ENDED, null, 5);
        } finally {
            conn.close();
        }
        monitor = CommInvoker.getLocalService(IWSMonitorManager.class);
    }

    /**
     * Each call gets service name <id>Service, type PROCESS, a request size of 100 and a response
     * size of 40.
     */
    private static void call(PreparedStatement ps, String id, String service, int minutesAgo, InvokeState state,
            String exception, int responseTime) throws Exception {
        ps.setString(1, id);
        ps.setString(2, service);
        ps.setString(3, service + "Service");
        ps.setString(4, "PROCESS");
        // The 1000L keeps the product in long arithmetic.
        ps.setTimestamp(5, new Timestamp(NOW - minutesAgo * 60 * 1000L));
        ps.setString(6, state.toString());
        // May be null, for calls that ended without an exception.
        ps.setString(7, exception);
        ps.setInt(8, responseTime);
        ps.setInt(9, 100);
        ps.setInt(10, 40);
        ps.execute();
    }

    @Test
    public void aStatisticAggregatesTheInvocationsOfEachService() throws Exception {
        // ws_idle has no rows, but the results come back in the order of the IDs asked for.
        List<WebServiceStatisticInfo> stats = monitor.listWebServiceStasticInfos(
                Arrays.asList("ws_orders", "ws_idle"), FROM, TO);
        WebServiceStatisticInfo orders = stats.get(0);
        assertEquals("ws_ordersService", orders.getServiceName());
        assertEquals(3, orders.getAllTimes());
        assertEquals(2, orders.getSuccessTimes());
        assertEquals(1, orders.getFailTimes());
        // Average (10+20+30)/3 = 20; the failed call counts towards average, maximum and minimum.
        assertEquals(20, orders.getAvgResponseTime());
        assertEquals(30, orders.getMaxResponseTime());
        assertEquals(10, orders.getMinResponseTime());
        // Three calls of 100 and 40 bytes each give 300 and 120.
        assertEquals(300, orders.getTotalRequestDataSize());
        assertEquals(120, orders.getTotalResponseDataSize());
        // The rate is a percentage: 2 of 3 gives 66.67.
        assertEquals(200f / 3, orders.getSuccessRate(), 0.01);
        // a service without calls in the range is listed with nothing counted
        assertEquals(0, stats.get(1).getAllTimes());
    }

    @Test
    public void invocationLogsArePagedNewestFirstAndFilteredByState() throws Exception {
        // Null type and state mean no filter; page 0 of size 2 returns two of the three rows,
        // newest first, so c3 leads.
        PagingResult<WSInvokeLogInfo> page = monitor.listWSInvokeLogInfos(null, "ws_orders", null, 0, 2, FROM, TO);
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getResult().size());
        assertEquals("c3", page.getResult().get(0).getId());

        // Only c2 ended in an exception, and getExceptionById returns its stored INVOKE_EXCEPTION
        // text.
        PagingResult<WSInvokeLogInfo> failed = monitor.listWSInvokeLogInfos(new String[] {"PROCESS"}, null,
                InvokeState.ALL_EXCEPTION, 0, 10, FROM, TO);
        assertEquals(1, failed.getTotalCount());
        assertEquals("no stock", monitor.getExceptionById(failed.getResult().get(0).getId()));
    }
}
