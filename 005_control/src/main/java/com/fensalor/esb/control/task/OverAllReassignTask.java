/*
 * A long-running thread that redistributes work among RUNNING proxies. Each round it gives newly
 * seen proxies their initial tasks, and hands work that TaskCollector gathered from disconnected
 * proxies to the lightest proxy. It then tells every running proxy to run its tasks, and submits a
 * BalanceProxysWork at most once per 30 seconds. Rounds hold the class monitor and then wait on it
 * for up to 5 minutes; notifyReassignTask wakes the wait early. close takes effect only at the
 * next loop check.
 */
package com.fensalor.esb.control.task;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.esb.control.manager.ControlManagerInner;
import com.fensalor.esb.control.manager.WSControlManager;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.task.model.Task;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.logging.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通知每个 Proxy 需要分配的任务
 */
public class OverAllReassignTask extends Thread {
    private static final Logger logger = Logger.getLogger(OverAllReassignTask.class.getName());

    /**
     * Starting at zero makes the first round with running proxies always submit a balance.
     */
    private long lastBalanceTime = 0;

    private volatile boolean closed = false;

    private TaskCollector collector = TaskCollector.INSTANCE;

    @Override
    public void run() {
        List<RuntimeServerProxy> runningProxys;
        while (!closed && !Thread.currentThread().isInterrupted()) {
            // The lock is the same class monitor that notifyReassignTask uses, and wait releases
            // it, which lets notifications get in between rounds.
            synchronized (OverAllReassignTask.class) {
                runningProxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
                if (runningProxys.size() != 0) {
                    // This runs before assignTasks. A main proxy that is not yet assigned
                    // therefore takes every collected task, and the collected task list is cleared
                    // before reassignment looks at it.
                    initStartedProxys(runningProxys);

                    assignTasks(runningProxys);

                    for (RuntimeServerProxy proxy : runningProxys)
                        proxy.notifyRunTasks();

                    // 控制负载均衡的启动频度（30秒内仅启动一次）
                    if (System.currentTimeMillis() - lastBalanceTime > 30000) {
                        // The balance runs on a pool thread, so this loop does not wait for it.
                        ThreadPoolServiceUtil.getDefaultThreadPool().run(new BalanceProxysWork());
                        lastBalanceTime = System.currentTimeMillis();
                    }
                }

                // The 300000 ms wait is 5 minutes. A notify ends it early, and either way the loop
                // simply runs another full round. An interrupt ends the loop.
                try {
                    // 5分钟后唤醒线程，或外部手动唤醒
                    OverAllReassignTask.class.wait(300000);
                } catch (final InterruptedException e) {
                    // 恢复线程的中断状态，以便后面的代码能够知道它被中断过
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * 任务分配
     * @param runningProxys 服务器集合
     */
    private void assignTasks(final List<RuntimeServerProxy> runningProxys) {
        Iterator<Map.Entry<String, ClusterInfo>> iter;

        // 停用的热备流程分配
        iter = collector.getHotbackupProcesses().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ClusterInfo> entry = iter.next();
            try {
                // The lightest proxy is looked up again for each entry. An entry whose assignment
                // throws stays in the map and is retried in a later round.
                RuntimeServerProxy proxy = ControlUtil.getMinWeightProxy(runningProxys, true);
                Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.PROCESS,
                        ClusterAttribute.HOT_BACKUP);
                proxy.addTask(task);

                // 分配之后需，在迭代器中移除
                iter.remove();
            } catch (ESBException e) {
                logger.error("Assign process task fail, process id:" + entry.getKey(), e);
            }
        }

        // 停用的热备WS分配
        iter = collector.getHotbackupWS().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ClusterInfo> entry = iter.next();
            try {
                RuntimeServerProxy proxy = ControlUtil.getMinWeightProxy(runningProxys, true);
                Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.WS, ClusterAttribute.HOT_BACKUP);
                proxy.addTask(task);

                // 分配之后需，在迭代器中移除
                iter.remove();
            } catch (ESBException e) {
                logger.error("Assign process task fail, process id:" + entry.getKey(), e);
            }
        }

        // 根据任务类型（tasks集合中的是已分配给运行服务器的任务，是由运行服务器传回来的，任务在运行服务器中自行执行，不会传回控制中心，这里只是运行服务器断开后控制中心的重新分配任务）进行任务分配，重新分配后会移除分配好的
        Iterator<Task> taskIter = collector.getTasks().iterator();
        while (taskIter.hasNext()) {
            Task task = taskIter.next();
            // HOT_BACKUP tasks go to the lightest proxy, and NONE tasks are skipped to wait for
            // the main proxy's initialization. A failed assignment also skips the remove step.
            if (task.getClusterAttribute() == ClusterAttribute.HOT_BACKUP) {
                try {
                    RuntimeServerProxy proxy = ControlUtil.getMinWeightProxy(runningProxys, true);
                    proxy.addTask(task);
                } catch (ESBException e) {
                    logger.error("Reassign task fail, task type:" + task.getResourceType().name() + ", task id:" + task.getId(), e);
                    continue;
                }
            } else if (task.getClusterAttribute() == ClusterAttribute.NONE) {
                // 不可转移的任务保留，由主运行服务器初始化时分配
                continue;
            }

            // 分配之后需，在迭代器中移除
            taskIter.remove();
        }
    }

    /**
     * 初始化，将分配好的任务通知到对应的运行服务器（进入runningProxys集合中的皆为连接，不可能为断开连接的运行服务器）
     * @param runningProxys 运行服务器状态
     */
    private void initStartedProxys(final List<RuntimeServerProxy> runningProxys) {
        for (RuntimeServerProxy proxy : runningProxys) {
            // Each proxy is initialized only while its assign flag is false, and the flag is set
            // at the end of this pass.
            if (proxy.isAssign())
                continue;

            // 如果是主运行服务器，则把不可转移的任务、之前未分配的任务，都分配给它
            if (proxy.isMain()) {
                for (Map.Entry<String, ClusterInfo> entry : collector.getNoneProcesses().entrySet()) {
                    Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.PROCESS, ClusterAttribute.NONE);
                    proxy.addTask(task);
                }
                collector.getNoneProcesses().clear();
                for (Map.Entry<String, ClusterInfo> entry : collector.getNoneWS().entrySet()) {
                    Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.WS, ClusterAttribute.NONE);
                    proxy.addTask(task);
                }
                collector.getNoneWS().clear();
                for (Task task : collector.getTasks()) {
                    proxy.addTask(task);
                }
                collector.getTasks().clear();//主运行服务器开始任务分配，代表未分配过的任务已分配完，直接移出tasks集合
            }

            // 负载均衡的流程
            for (Map.Entry<String, ClusterInfo> entry : ControlManagerInner.INSTANCE.getStartedProcessesByStatus(ClusterAttribute.LOAD_BALANCE).entrySet()) {
                Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.PROCESS, ClusterAttribute.LOAD_BALANCE);
                proxy.addTask(task);
            }

            // 负载均衡的WS
            for (Map.Entry<String, ClusterInfo> entry : WSControlManager.INSTANCE.getDeployedWSByStatus(ClusterAttribute.LOAD_BALANCE).entrySet()) {
                Task task = new Task(entry.getKey(), entry.getValue().getWeight(), Task.TaskType.WS, ClusterAttribute.LOAD_BALANCE);
                proxy.addTask(task);
            }

            proxy.setAssign(true);
        }
    }

    /**
     * The static synchronized method holds the class monitor, which notify requires. It wakes only
     * a thread already waiting; a notify sent while a round is running changes nothing, and the
     * next round starts within 5 minutes anyway.
     */
    public static synchronized void notifyReassignTask() {
        OverAllReassignTask.class.notify();
    }

    /**
     * 关闭线程任务
     */
    public void close() {
        // The field is volatile, but nothing notifies the wait here, so the loop may keep waiting
        // up to 5 minutes before it sees the flag.
        closed = true;
    }
}
