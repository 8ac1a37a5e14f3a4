/*
 * Static helpers that pick runtime server proxies by load, filter them by status, fetch process
 * and web service configuration, and test connection state. Load is a proxy's own weight plus the
 * weights of all its tasks, and the min and max selectors rank by that sum after optionally
 * skipping proxies that are not RUNNING. The main-plus-standby overloads merge both into one list
 * with the main proxy first, which settles ties because only a strictly smaller or larger sum
 * replaces the current pick. Configuration lookups go through the default InterfaceManager and
 * rethrow each failure as a CTRL_CENTER ESBException.
 */
package com.fensalor.esb.control.util;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.task.model.Task;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 属性获取类
 */
public class ControlUtil {

    /**
     * 根据代理服务器权重，返回权重最小的代理服务器
     *
     * @param mainProxy
     * @param standbyProxys
     * @param checkProxyStatus  是否检查代理服务器状态
     *
     * @return 具有最小权重值得代理服务器
     */
    public static RuntimeServerProxy getMinWeightProxy(
        RuntimeServerProxy mainProxy,
        List<RuntimeServerProxy> standbyProxys,
        boolean checkProxyStatus) throws ESBException {

        // The main proxy is added first, so on an equal expected weight it beats every standby;
        // standbyProxys must not be null, as addAll on null throws NullPointerException.
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        proxys.add(mainProxy);
        proxys.addAll(standbyProxys);

        return getMinWeightProxy(proxys, checkProxyStatus);
    }

    public static RuntimeServerProxy getMinWeightProxy(
        List<RuntimeServerProxy> proxys,
        boolean checkProxyStatus) throws ESBException {

        // Only a null or empty list is an error; a non-empty list in which every proxy is skipped
        // for its status returns null, so callers must check the result.
        if (proxys == null || proxys.size() == 0) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get min weight proxy fail, proxys is empty.");
        }
        RuntimeServerProxy minProxy = null;
        // Never compared as it stands: the first eligible proxy overwrites it, so this 0 cannot
        // win against real weights.
        int minWeight = 0;
        for (int i = 0; i < proxys.size(); i++) {
            RuntimeServerProxy proxy = proxys.get(i);
            if (checkProxyStatus && proxys.get(i).getStatus() != ProxyStatus.RUNNING) {
                continue;
            }

            if (minProxy == null) {
                minProxy = proxy;
                minWeight = getProxyExpectedWeight(proxy);
            } else {
                int weight = getProxyExpectedWeight(proxy);
                // Strict less-than keeps the earlier proxy on a tie; expected weights 5, 3, 3
                // select the second entry.
                if (weight < minWeight) {
                    minProxy = proxy;
                    minWeight = weight;
                }
            }
        }
        return minProxy;
    }

    /**
     * 根据代理服务器权重，返回权重最大的代理服务器
     *
     * @param mainProxy
     * @param standbyProxys
     * @param checkProxyStatus  是否检查代理服务器状态
     *
     * @return 具有最大权重值得代理服务器
     */
    public static RuntimeServerProxy getMaxWeightProxy(
        RuntimeServerProxy mainProxy,
        List<RuntimeServerProxy> standbyProxys,
        boolean checkProxyStatus) throws ESBException {

        // Same ordering as the min variant, so the main proxy wins ties here too.
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        proxys.add(mainProxy);
        proxys.addAll(standbyProxys);

        return getMaxWeightProxy(proxys, checkProxyStatus);
    }

    public static RuntimeServerProxy getMaxWeightProxy(
        List<RuntimeServerProxy> proxys,
        boolean checkProxyStatus) throws ESBException {

        if (proxys == null || proxys.size() == 0) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get max weight proxy fail, proxys is empty.");
        }
        RuntimeServerProxy maxProxy = null;
        int maxWeight = 0;
        for (int i = 0; i < proxys.size(); i++) {
            RuntimeServerProxy proxy = proxys.get(i);
            if (checkProxyStatus && proxy.getStatus() != ProxyStatus.RUNNING) {
                continue;
            }

            if (maxProxy == null) {
                maxProxy = proxy;
                maxWeight = getProxyExpectedWeight(proxy);
            } else {
                int weight = getProxyExpectedWeight(proxy);
                // Strict greater-than keeps the earliest of equal maxima; expected weights 4, 7, 7
                // select the second proxy.
                if (weight > maxWeight) {
                    maxProxy = proxy;
                    maxWeight = weight;
                }
            }
        }
        return maxProxy;
    }

    /**
     * 根据代理服务器状态返回满足状态要求的列表
     */
    public static List<RuntimeServerProxy> getProxysByStatus(ProxyStatus status) {

        // Reads the controller's current proxies on each call; a null main proxy is skipped, a
        // matching main proxy comes first in the result, and standbys follow in their list order.
        RuntimeServerProxy mainProxy = RuntimeServerController.INSTANCE.getMainProxy();
        List<RuntimeServerProxy> standbyProxys = RuntimeServerController.INSTANCE.getStandbyProxys();
        List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
        if (mainProxy != null && mainProxy.getStatus() == status) {
            proxys.add(mainProxy);
        }
        for (RuntimeServerProxy proxy : standbyProxys) {
            if (proxy.getStatus() == status) {
                proxys.add(proxy);
            }
        }
        return proxys;
    }

    /**
     * 根据流程标识获取流程配置信息
     */
    public static ProcessInfo getProcessInfo(String id) throws ESBException {
        try {
            // Gets the default InterfaceManager with the argument 5000L, then the configuration
            // server's process manager; the cause is kept in every rethrown exception.
            return InterfaceManager.getDefault(5000L).getConfigurationServer().getProcessConfigManager().getInfo(id);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get process info fail, process id:" + id, e);
        } catch (UnknownHostException e) {
            // UnknownHostException is caught ahead of IOException because it is a subclass of it;
            // both give the same message.
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get configuration server process manager fail.", e);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get configuration server process manager fail.", e);
        }
    }

    /**
     * 根据webservice标识获取webservice配置信息
     */
    public static WSCommInfo getWebServiceInfo(String id) throws ESBException {
        try {
            // Same path and error mapping as getProcessInfo, but through the web service
            // configuration manager.
            return InterfaceManager.getDefault(5000L).getConfigurationServer().getWSConfigManager().getInfo(id);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get webservice info fail, webservice id:" + id, e);
        } catch (UnknownHostException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get configuration server WS manager fail.", e);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get configuration server WS manager fail.", e);
        }
    }

    /**
     * 返回代理上热备流程中权重最大的流程标识
     */
    public static String getMaxWeightProcessId(RuntimeServerProxy proxy) {
        // Keeps the key of the HOT_BACKUP entry with the largest weight; returns null when the
        // proxy has no such entry, and on equal weights the first in the map's iteration order
        // stays.
        String id = null;
        int maxweight = 0;
        for (Map.Entry<String, ClusterInfo> entry : proxy.getProcessesByStatus(ClusterAttribute.HOT_BACKUP).entrySet()) {

            if (id == null) {
                id = entry.getKey();
                maxweight = entry.getValue().getWeight();
            } else {
                if (entry.getValue().getWeight() > maxweight) {
                    id = entry.getKey();
                    maxweight = entry.getValue().getWeight();
                }
            }
        }
        return id;
    }

    public static int getProxyExpectedWeight(RuntimeServerProxy proxy) {
        // Base weight plus all task weights: a proxy of weight 10 holding tasks of weight 3 and 5
        // yields 18.
        int weight = proxy.getWeight();
        for (Task task : proxy.getTasks()) {
            weight += task.getWeight();
        }
        return weight;
    }

    /**
     * 判断是否包含在线的服务器代理
     */
    public static boolean hasRunningProxy() {
        // A non-cluster product always reports a running proxy, so the proxy lists are not
        // consulted.
        if (LicenseCheckUtil.isStandaloneServer()) {
            return true;
        }
        if (getProxysByStatus(ProxyStatus.RUNNING).size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 代理状态已连接(包括执行中和初始化中)
     */
    public static boolean isProxyConnected(RuntimeServerProxy proxy) {
        // CONNECTED, INITIALIZING and RUNNING count as connected; any other status returns false.
        ProxyStatus status = proxy.getStatus();
        if (ProxyStatus.CONNECTED != status
            && ProxyStatus.INITIALIZING != status
            && ProxyStatus.RUNNING != status) {
            return false;
        }
        return true;
    }
}
