/*
 * Holds the control center's runtime-server proxies, one optional main proxy and a synchronized
 * list of standby proxies, and answers lookups by id or by IP and port. startRuntimeServers
 * rebuilds the proxies from ConnectorConfig, records their ids for generatedId, and schedules the
 * start-with-ESB task and the overall reassignment task on the default thread pool. The
 * start-with-ESB task reads which processes and web services are flagged to start with the ESB; in
 * cluster mode it waits on the class monitor until notifyStartWithESBTask is called, then starts
 * or deploys each one, either at once or after its own delay. stopRuntimeServers closes both tasks
 * and releases every proxy.
 */
package com.fensalor.esb.control.proxy;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.esb.control.manager.ControlManagerInner;
import com.fensalor.esb.control.manager.WSControlManager;
import com.fensalor.esb.control.task.OverAllReassignTask;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 文件名：RuntimeServerController.java<br>
 * 描述： 已知的 Runtime Server列表的管理、添加删除rs,通知代理监听器，动态新增资源的总控类.<br>
 *
 */
public class RuntimeServerController {
    private static final Logger logger = Logger.getLogger(RuntimeServerController.class
            .getName());

    // 主runtimeserver的代理，可能为空
    private RuntimeServerProxy mainProxy;

    // 主从的操作需要同步写或者读
    private Object mainProxyLock = new Object();

    // 从runtimeServer的代理列表
    private List<RuntimeServerProxy> standbyProxys = Collections
            .synchronizedList(new ArrayList<RuntimeServerProxy>());

    // 总控类为单例
    public static RuntimeServerController INSTANCE = new RuntimeServerController();

    // 全区分配
    private OverAllReassignTask overAllTask;

    // 开机启动
    private StartWithESBTask startWithESBTask;

    // 已使用的runtime server ID集合，用于生成唯一的ID号
    private TreeSet<Integer> idTreeSet = new TreeSet<Integer>();

    // 开机自启动的资源是否已完成调度
    private volatile boolean init = false;

    // 是否已收到开机启动通知，由类监视器保护
    private static boolean startNotified = false;

    /**
     * Becomes true when the start-with-ESB task finishes its run, including when it was closed
     * before starting anything.
     */
    public boolean isInit() {
        return init;
    }

    // 监听器的封装类
    private RuntimeServerMediator runtimeServerMediator;

    /**
     * 描述: 构造函数<br>
     */
    private RuntimeServerController() {
    }

    /**
     * An ESBException from the license lookup or from building a proxy is only logged, so a
     * failure can leave the mediator or some proxies unset while startup goes on.
     */
    private void init() {
        try {
            // The mediator is built from the runtimes value of the license info.
            runtimeServerMediator = new RuntimeServerMediator(LicenseCheckUtil
                    .getLicenseInfo().getRuntimes());
            // 获取配置信息
            ConnectorConfig config = ConnectorConfig.INSTANCE;
            // 获取主runtimerserver的配置信息
            if (config.getMainRuntimeServerConfig() != null) {
                // 生成主runtimerserver的一个逻辑代理
                mainProxy = new RuntimeServerProxy(
                        config.getMainRuntimeServerConfig(), true);
                // Ids are recorded so that generatedId returns a value above the largest
                // configured id.
                idTreeSet.add(config.getMainRuntimeServerConfig().getId());
            }
            // 配置从的runtimeServer
            for (RuntimeServerAddressConfig address : config.getStandbyRuntimeServerConfigs()) {
                standbyProxys.add(new RuntimeServerProxy(address, false));
                idTreeSet.add(address.getId());
            }
        } catch (ESBException e) {
            logger.error("", e);
        }
    }

    /**
     * 描述:开启RuntimeServer<br>
     */
    public void startRuntimeServers() {
        // A restart waits for a new start notification, as the first start does.
        synchronized (RuntimeServerController.class) {
            // Reset under the same class monitor that notifyStartWithESBTask and the task's wait
            // use, so a notification from an earlier start is not carried over.
            startNotified = false;
        }
        init();
        // 开机启动
        startWithESBTask = new StartWithESBTask();
        // Each start creates new task objects, and these are the ones stopRuntimeServers later
        // closes.
        ThreadPoolServiceUtil.getDefaultThreadPool().run(startWithESBTask);
        // 全区分配
        overAllTask = new OverAllReassignTask();
        ThreadPoolServiceUtil.getDefaultThreadPool().run(overAllTask);

    }

    /**
     * 描述: 停止runtimeserver相关线程<br>
     */
    public void stopRuntimeServers() {
        // Tasks are null if startRuntimeServers never ran. close() sets a flag and wakes a waiting
        // task, so a task already starting resources finishes its current pass.
        if (startWithESBTask != null) {
            startWithESBTask.close();
        }
        if (overAllTask != null) {
            overAllTask.close();
        }
        for (RuntimeServerProxy proxy : standbyProxys) {
            proxy.release();
        }
        // The field is read once into a local so that a concurrent removeMainProxy cannot clear it
        // between the null check and the release.
        RuntimeServerProxy main = mainProxy;
        if (main != null) {
            main.release();
        }
    }

    /**
     * 描述:获取主runtimeserver的代理<br>
     */
    public RuntimeServerProxy getMainProxy() {
        return mainProxy;
    }

    /**
     * 描述:获取从runtimeserver的代理列表<br>
     */
    public List<RuntimeServerProxy> getStandbyProxys() {
        // Returns the live synchronized list, not a copy; a caller that iterates it must hold the
        // list's own lock.
        return standbyProxys;
    }

    /**
     * 描述:判断指定id的proxy是否存在<br>
     */
    public boolean existProxy(int id) {
        // The main proxy comes first, then the standbys, gathered into a new list so the loop does
        // not walk the shared list.
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        RuntimeServerProxy main = mainProxy;
        if (main != null) {
            proxys.add(main);
        }
        proxys.addAll(standbyProxys);
        for (RuntimeServerProxy proxy : proxys) {
            RuntimeServerAddressConfig address = proxy.getAddress();
            if (id == address.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 描述: 判断是否有相同的IP+Port的proxy在管理中心上存在<br>
     */
    public boolean existProxy(String ip, int port) {
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        RuntimeServerProxy main = mainProxy;
        if (main != null) {
            proxys.add(main);
        }
        proxys.addAll(standbyProxys);
        for (RuntimeServerProxy proxy : proxys) {
            RuntimeServerAddressConfig address = proxy.getAddress();
            // A local runtime server is matched against the muxer's bind address and port rather
            // than its own configured host and port.
            if (address.isLocal()) { // 本地的runtime server使用管理中心的IP+Port
                if (MuxerAdapter.INSTANCE.getBindAddress().equals(ip) &&
                        MuxerAdapter.INSTANCE.getPort() == port) {
                    return true;
                }
            } else {
                if (address.getHost().equals(ip) && address.getPort() == port)
                    return true;
            }
        }
        return false;
    }

    /**
     * 描述:判断runtimeserver 地址是否为主的Proxy<br>
     */
    public boolean isMainProxy(String ip, int port) {
        RuntimeServerProxy main = mainProxy;
        if (main == null) {
            return false;
        }
        AddressConfig address = main.getAddress();
        // Uses the same local-address rule as existProxy(ip, port).
        if (address.isLocal()) {
            if (MuxerAdapter.INSTANCE.getBindAddress().equals(ip)
                    && MuxerAdapter.INSTANCE.getPort() == port)
                return true;
            else {
                return false;
            }
        } else {
            if (address.getHost().equals(ip) && address.getPort() == port) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 描述: 新增一个主的Runtime服务器<br>
     */
    public void addMainRuntimeServerProxy(RuntimeServerAddressConfig address)
            throws ESBException {
        synchronized (mainProxyLock) {
            // Replaces any current main proxy; mainProxyLock makes this write and removeMainProxy
            // run one at a time.
            mainProxy = new RuntimeServerProxy(address, true);
        }
    }

    /**
     * 描述: 新增一个Runtime服务器<br>
     */
    public void addRuntimeServerProxy(RuntimeServerAddressConfig address)
            throws ESBException {
        // New runtime servers always join as standby proxies, through addProxy.
        addProxy(new RuntimeServerProxy(address, false));
    }

    /**
     * 描述: 删除一个Runtime服务器<br>
     */
    public void removeRuntimeServerProxy(int id) {
        // The proxy is released before it is taken out of the main slot or the standby list and
        // out of the mediator; its id stays in idTreeSet, so generatedId never hands that id out
        // again.
        RuntimeServerProxy proxy = getProxy(id);
        if (proxy != null) {
            proxy.release();
            if (proxy.isMain()) {
                removeMainProxy();
            } else {
                removeProxy(proxy);
            }
            runtimeServerMediator.removeProxy(proxy);
        }
    }

    /**
     * 描述: 根据proxy的id返回一个proxy实例<br>
     */
    public RuntimeServerProxy getProxy(int id) {
        // If an id appears twice, the main proxy wins because it is checked first; the result is
        // null when no proxy has the id.
        RuntimeServerProxy result = null;
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        RuntimeServerProxy main = mainProxy;
        if (main != null) {
            proxys.add(main);
        }
        proxys.addAll(standbyProxys);
        for (RuntimeServerProxy proxy : proxys) {
            RuntimeServerAddressConfig address = proxy.getAddress();
            if (address.getId() == id) {
                result = proxy;
                break;
            }
        }
        return result;
    }

    /**
     * 描述: 添加一个proxy<br>
     */
    private void addProxy(RuntimeServerProxy proxy) {
        // Locks the list itself, the same mutex the synchronized wrapper uses, so this add cannot
        // interleave with an iteration that holds the lock.
        synchronized (standbyProxys) {
            standbyProxys.add(proxy);
        }
    }

    /**
     * 描述: 删除一个proxy<br>
     */
    private void removeProxy(RuntimeServerProxy proxy) {
        synchronized (standbyProxys) {
            standbyProxys.remove(proxy);
        }
    }

    /**
     * 描述: 删除主的proxy<br>
     */
    public void removeMainProxy() {
        synchronized (mainProxyLock) {
            mainProxy = null;
        }
    }

    /**
     * 描述:通知开机启动任务开始启动资源<br>
     */
    public static synchronized void notifyStartWithESBTask() {
        // Setting the flag before notifying lets a task that starts waiting later skip the wait;
        // notify wakes only one waiting thread.
        startNotified = true;
        RuntimeServerController.class.notify();
    }

    // 从计数IDSet集合中获取一个最大的整数，并且返回
    public synchronized int generatedId() {
        // Starts from the largest used id, or 1 when none is used, moves up to the first free
        // value and records it. Example: an empty set yields 2, and ids {1, 3} yield 4.
        int maxId =
                idTreeSet.isEmpty() ? 1
                        : (int) idTreeSet.last();
        do {
            maxId++;
        } while (idTreeSet.contains(maxId));

        idTreeSet.add(maxId);
        return maxId;
    }

    /**
     * 文件名：RuntimeServerController.java<br>
     * 描述： StartWithESBTask:静态开机启动的Task<br>
     */
    private class StartWithESBTask extends Thread {
        /** close. */
        private volatile boolean closed = false;

        @Override
        public void run() {
            // Both maps go from resource id to start delay in seconds and are filled once from the
            // configuration server.
            Map<String, Integer> startWithESBProcesses =
                    new HashMap<String, Integer>();
            Map<String, Integer> startWithESBWebservices =
                    new HashMap<String, Integer>();
            // read the config database, and get the start with esb resources.
            while (!closed) {
                Collection<ProcessInfo> processes =
                        new HashSet<ProcessInfo>();
                Collection<WSCommInfo> webservices =
                        new HashSet<WSCommInfo>();
                // Both reads use InterfaceManager.getDefault(5000L); on any failure the task logs,
                // sleeps five seconds and retries both reads, until they succeed or close is
                // called.
                try {
                    processes =
                            InterfaceManager
                                    .getDefault(5000L)
                                    .getConfigurationServer()
                                    .getProcessConfigManager().getAllInfo()
                                    .values();
                    webservices =
                            InterfaceManager
                                    .getDefault(5000L)
                                    .getConfigurationServer().getWSConfigManager()
                                    .getAllInfos();
                } catch (Exception e) {
                    logger.error(
                            "Get resource infos fail while initialing startWithESB resources.",
                            e);
                    try {
                        this.sleep(5000);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Only resources flagged isStartWithESB are kept; if an id repeats, the delay read
                // last is the one kept.
                for (ProcessInfo info : processes) {
                    if (info.isStartWithESB()) {
                        startWithESBProcesses.put(info.getId(), info.getStartDelay());
                    }
                }

                for (WSCommInfo info : webservices) {
                    if (info.isStartWithESB()) {
                        startWithESBWebservices.put(info.getId(), info.getStartDelay());
                    }
                }
                // One successful read is enough; the loop exists only to retry after failures.
                break;
            }
            // read configration and load active resources from config db finish
            // after it we need wait for the proxy init finish.
            if (!LicenseCheckUtil.isStandaloneServer()) {
                // wait until the proxy init is finished.
                synchronized (RuntimeServerController.class) {
                    // Waits on the class monitor until notifyStartWithESBTask sets startNotified
                    // or close is called; testing the flags covers a notification sent before the
                    // wait began and also spurious wakeups.
                    try {
                        while (!startNotified && !closed) {
                            RuntimeServerController.class.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the resources below are still
                        // started unless the task was closed.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // start the resources
            if (!closed) {
                // A delay of 0 starts the process at once on this thread; any other value hands it
                // to a StartProcessDelay task on the pool.
                for (Map.Entry<String, Integer> entry : startWithESBProcesses.entrySet()) {
                    if (entry.getValue() == 0) {
                        // Throwable is caught so that one failing process does not keep the rest
                        // from starting.
                        try {
                            ProcessInfo info = ControlUtil.getProcessInfo(entry.getKey());
                            ControlManagerInner.INSTANCE.startProcessInner(info);
                        } catch (Throwable e) {
                            logger.error(
                                    "Start Process fail while initialing startWithESB process, process id: "
                                            + entry.getKey(), e);
                        }
                    } else {
                        ThreadPoolServiceUtil.getDefaultThreadPool().run(
                                new StartProcessDelay(entry.getKey(), entry.getValue()));
                    }
                }
                // Web services follow the same rule: they are deployed at once or through a
                // DeployWSDelay task.
                for (Map.Entry<String, Integer> entry : startWithESBWebservices.entrySet()) {
                    if (entry.getValue() == 0) {
                        try {
                            WSControlManager.INSTANCE.deployWebService(entry.getKey());
                        } catch (Throwable e) {
                            logger.error(
                                    "Deploy webservice fail while initialing startWithESB webservice, webservice id: "
                                            + entry.getKey(), e);
                        }
                    } else {
                        ThreadPoolServiceUtil.getDefaultThreadPool().run(
                                new DeployWSDelay(entry.getKey(), entry.getValue()));
                    }
                }
            }
            // Set whether or not any resources were started, so isInit only tells that this run
            // has ended.
            RuntimeServerController.INSTANCE.init = true;
        }

        /**
         * 描述: close.<br>
         */
        public void close() {
            // The flag is set before notifyAll so that a task woken from the wait sees closed and
            // leaves it; notifyAll also wakes any other thread waiting on the class monitor.
            this.closed = true;
            synchronized (RuntimeServerController.class) {
                RuntimeServerController.class.notifyAll();
            }
        }

    }

    /**
     * 文件名：RuntimeServerController.java<br>
     * 描述： 延时自启动process<br>
     */
    private class StartProcessDelay extends Thread {
        /** id. */
        private String id;

        /** delay. */
        private int delay;

        /**
         * 描述: 构造函数<br>
         */
        public StartProcessDelay(String id, int delay) {
            this.id = id;
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                // The delay is in seconds, so a startDelay of 30 sleeps 30000 ms; an interrupt
                // ends the sleep early and the process is started anyway.
                this.sleep(delay * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                // Only ESBException is logged here; any other exception leaves run.
                ProcessInfo info = ControlUtil.getProcessInfo(id);
                ControlManagerInner.INSTANCE.startProcessInner(info);
            } catch (ESBException e) {
                logger.error(
                        "Start Process fail while initialing startWithESB process, process id: "
                                + id, e);
            }
        }
    }

    /**
     * 文件名：RuntimeServerController.java<br>
     * 描述： 延时自启动webservice<br>
     */
    private class DeployWSDelay extends Thread {
        /** id. */
        private String id;

        /** delay. */
        private int delay;

        /**
         * 描述: 构造函数<br>
         */
        public DeployWSDelay(String id, int delay) {
            this.id = id;
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                // Uses the same seconds-to-milliseconds conversion and interrupt handling as
                // StartProcessDelay.
                this.sleep(delay * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                WSControlManager.INSTANCE.deployWebService(id);
            } catch (ESBException e) {
                logger.error(
                        "Deploy webservice fail while initialing startWithESB webservice, webservice id: "
                                + id, e);
            }
        }
    }

    /**
     * 描述:getter方法<br>
     */
    public RuntimeServerMediator getRuntimeServerMediator() {
        // Null until startRuntimeServers has run init, and still null if the license lookup failed
        // there.
        return runtimeServerMediator;
    }
}
