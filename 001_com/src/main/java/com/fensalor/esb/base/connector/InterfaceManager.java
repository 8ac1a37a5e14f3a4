/*
 * Builds client proxies for service interfaces and hands out the server facades that request them.
 * Each instance carries an optional fixed CommClient, an optional route name and a timeout. The
 * facades call createProxy with their own address. Socket clients are pooled in a static map keyed
 * by address and shared by all instances, and are pruned by clearUnusedClient or closeClient.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.mq.client.CommMQClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.usermanager.model.ESBInnerUserToken;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterfaceManager {
    /**
     * Shared instance with no client, no route and a timeout of 30000; InterfaceUtil builds its
     * cache from it.
     */
    public static InterfaceManager getDefault() {
        return defaultInterfaceManager;
    }

    /**
     * Unlike the no-argument form, this returns a new instance on each call so the timeout can
     * differ from the shared default.
     */
    public static InterfaceManager getDefault(long timeout) {
        return new InterfaceManager(null, null, timeout);
    }

    public static InterfaceManager getRemote(String routeName, long timeout) {
        return new InterfaceManager(null, routeName, timeout);
    }

    public static InterfaceManager getRemote(CommClient client, String routeName, long timeout) {
        return new InterfaceManager(client, routeName, timeout);
    }

    private static final InterfaceManager defaultInterfaceManager = new InterfaceManager(null, null, 30000);
    /**
     * Socket clients keyed by AddressConfig.getKey, shared across all instances so that one
     * address gets one client.
     */
    private static final Map<String, CommClient> clients = new ConcurrentHashMap<String, CommClient>();

    private CommClient client;
    private String routeName;
    private long timeout = 30000;

    protected InterfaceManager(CommClient client, String routeName, long timeout) {
        this.routeName = routeName;
        this.timeout = timeout;
        this.client = client;
    }

    public ConfigurationServer getConfigurationServer() {
        return new ConfigurationServer(this);
    }

    /**
     * An instance built with a fixed client throws IllegalStateException here, so runtime servers
     * are reached only through the paths without a fixed client.
     */
    public RuntimeServer getRuntimeServer(AddressConfig config) {
        if (client != null) {
            throw new IllegalStateException("不支持运行容器远程访问");
        }
        return new RuntimeServer(this, config);
    }

    public LoadBalancer getLoadBalancer() {
        return new LoadBalancer(this);
    }

    public ControlCenter getControlCenter() {
        return new ControlCenter(this);
    }

    public AMQServer getAMQServer() {
        return new AMQServer(this);
    }

    public DomainServer getDomainServer(){
        return new DomainServer(this);
    }

    // A fixed client wins; without a route the call goes to the local service or the configured
    // address, with a route it is sent through the MQ.
    <T> T createProxy(Class<T> clz, AddressConfig config) throws IOException {
        if (this.client != null) {
            // A null route becomes an empty string, and no user token is set on this path, unlike
            // the two branches below.
            return this.client.getProxy(routeName == null ? "" : routeName, timeout, clz);
        }
        else if (StringUtil.isNullOrEmpty(routeName)) {
            // A local address skips networking and returns CommInvoker's local service for the
            // interface.
            if (config.isLocal()) {
                return CommInvoker.getLocalService(clz);
            }
            else {
                CommClient client = null;
                client = getCommClient(config);
                // The client comes from the shared pool, so the internal token is set on that
                // shared instance before every proxy is made.
                client.setUserToken(ESBInnerUserToken.INSTANCE);
                return client.getProxy(timeout, clz);
            }
        }
        else {
            // With a route, the config argument is ignored; the MQ address decides whether the
            // in-process MQ client or a pooled socket client carries the call.
            AddressConfig mqConfig = ConnectorConfig.INSTANCE.getMqConfig();
            CommClient client = null;
            if (mqConfig.isLocal()) {
                client = CommMQClient.getCommClient();
            }
            else {
                client = getCommClient(mqConfig);
            }
            client.setUserToken(ESBInnerUserToken.INSTANCE);
            return client.getProxy(routeName, timeout, clz);
        }

    }

    /**
     * Double-checked lookup: the lock-free get serves the common case, and the second get inside
     * the synchronized block stops two threads from opening two sockets for the same key.
     */
    CommClient getCommClient(AddressConfig config) throws UnknownHostException, IOException {
        String key = config.getKey();
        CommClient client = clients.get(key);
        if (client == null) {
            synchronized (clients) {
                client = clients.get(key);
                if (client == null) {
                    client = CommSocketClient.getCommClient(config.getHost(), config.getPort());
                    clients.put(key, client);
                }
            }
        }
        return client;
    }

    /**
     * Keeps only clients whose keys match an address currently in ConnectorConfig, including the
     * main runtime server only when set and every standby; it closes and drops the rest, ignoring
     * close failures so pruning continues.
     */
    void clearUnusedClient() {
        List<String> keys = new ArrayList<String>();
        ConnectorConfig config = ConnectorConfig.INSTANCE;
        keys.add(config.getConfigurationServerConfig().getKey());
        keys.add(config.getControlCenterConfig().getKey());
        keys.add(config.getLoadBalancerConfig().getKey());
        if (config.getMainRuntimeServerConfig() != null) {
            keys.add(config.getMainRuntimeServerConfig().getKey());
        }
        keys.add(config.getMqConfig().getKey());
        for (AddressConfig item : config.getStandbyRuntimeServerConfigs()) {
            keys.add(item.getKey());
        }

        Iterator<Map.Entry<String, CommClient>> iter = clients.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, CommClient> entry = iter.next();
            if (!keys.contains(entry.getKey())) {
                try {
                    if (entry.getValue() != null) {
                        entry.getValue().close();
                    }
                }
                catch (IOException e) {

                }
                iter.remove();
            }
        }

    }

    /**
     * Drops the pooled client for this address, then clears every implementation cached by
     * InterfaceUtil, so later lookups build fresh proxies instead of reusing ones bound to the
     * closed client.
     */
    public static void closeClient(AddressConfig config) {
        CommClient client = clients.remove(config.getKey());

        try {
            if (client != null) {
                client.close();
            }
        }
        catch (IOException e) {
        }
        InterfaceUtil.INSTANCE.clearAll();
    }
}
