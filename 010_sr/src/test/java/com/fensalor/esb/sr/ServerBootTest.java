package com.fensalor.esb.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.monitor.IOperationLogManager;
import com.fensalor.esb.base.monitor.model.OperationLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.net.Muxer;
import com.fensalor.server.Boot;
import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.service.ServiceConfig;
import com.fensalor.service.ServiceConfigParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The server's start: the stand-in host boots the services of the shipped esb.conf (a copy of the
 * home folder in target/home), and a console reaches a manager over the Muxer.
 */
public class ServerBootTest {

    @Test
    public void bootsTheListedServicesBehindTheLicenceCheck() throws Exception {
        File home = new File(System.getProperty("com.fensalor.home"));
        Boot boot = new Boot();
        boot.start(home);
        try {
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
                assertNotNull(config.getName(), Config.getService(Service.createServiceName(config.getName())));
                assertTrue(Config.getMBeanServer().isRegistered(Service.createServiceName(config.getName())));
            }
            // ESBBaseService refuses for want of a licence; SRService's own licence check refuses too
            assertEquals(Arrays.asList("ESBBaseService"), boot.getIgnored());
            assertEquals(listed.size() - 2, running.size());
            assertTrue(running.contains("DataSourceConfigService"));

            // behind the check, as a test may: the remote-call protocol the licence keeps off
            CommSocketServerManager.start();
            CommClient client = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
            try {
                // the operation log of the ESB's own database, paged by the dialect's paging SQL
                PagingResult<OperationLogInfo> page = client.getProxy(IOperationLogManager.class).listOperationLogs(1, 10);
                assertTrue(page.getResult().size() <= 10);
            } finally {
                client.close();
            }
        } finally {
            boot.stop();
        }
    }
}
