/*
 * A singleton that holds work taken from disconnecting runtime server proxies until
 * OverAllReassignTask redistributes it. collectTasks copies the proxy's hot-backup processes and
 * WS, its pending tasks, and, for the main proxy only, its non-transferable processes and WS. It
 * then stops the proxy and wakes the reassign loop. The getters return the live collections, which
 * the reassign thread reads and empties.
 */
package com.fensalor.esb.control.task;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.task.model.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务收集器
 */
public class TaskCollector {

    public static TaskCollector INSTANCE = new TaskCollector();

    /**
     * Concurrent maps allow the reassign thread to iterate and remove entries while a disconnect
     * adds new ones.
     */
    private Map<String, ClusterInfo> hotbackupProcesses = new ConcurrentHashMap<>();
    private Map<String, ClusterInfo> hotbackupWS = new ConcurrentHashMap<>();

    private List<Task> tasks = new CopyOnWriteArrayList<>();


    private Map<String, ClusterInfo> noneProcesses = new ConcurrentHashMap<>();
    private Map<String, ClusterInfo> noneWS = new ConcurrentHashMap<>();

    /**
     * 收集任务，当运行服务器断开时，统一分配
     * @param proxy 断开后的运行服务器代理
     */
    public static void collectTasks(final RuntimeServerProxy proxy) {
    	INSTANCE.collectTasksFromProxy(proxy);
    }

    /**
     * 从即将断开连接的运行服务器获取任务（包括正在分配中的任务）
     * @param proxy 断开连接的运行服务器代理
     */
    private synchronized void collectTasksFromProxy(final RuntimeServerProxy proxy) {
        if (proxy.isMain()) {
            // The maps are keyed by id, so a later disconnect that reports the same id overwrites
            // the earlier entry.
            noneProcesses.putAll(proxy.getProcessesByStatus(ClusterAttribute.NONE));
            noneWS.putAll(proxy.getWSByStatus(ClusterAttribute.NONE));
        }
        hotbackupProcesses.putAll(proxy.getProcessesByStatus(ClusterAttribute.HOT_BACKUP));
        hotbackupWS.putAll(proxy.getWSByStatus(ClusterAttribute.HOT_BACKUP));
        tasks.addAll(proxy.getTasks());
        // The proxy is stopped only after all of its work has been copied, and the reassign loop
        // is notified last, so it finds the collected entries.
        proxy.stopProxy();

        OverAllReassignTask.notifyReassignTask();
    }

	public Map<String, ClusterInfo> getHotbackupProcesses() {
		return hotbackupProcesses;
	}

	public Map<String, ClusterInfo> getHotbackupWS() {
		return hotbackupWS;
	}

	public List<Task> getTasks() {
		return tasks;
	}


	public Map<String, ClusterInfo> getNoneProcesses() {
		return noneProcesses;
	}

	public Map<String, ClusterInfo> getNoneWS() {
		return noneWS;
	}
}
