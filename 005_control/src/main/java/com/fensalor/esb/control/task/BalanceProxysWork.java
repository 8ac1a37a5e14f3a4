/*
 * Moves hot-backup processes from the heaviest proxy to the lightest, one process per round, until
 * needMove accepts the gap. balance is static synchronized, so overlapping runs submitted by the
 * reassign task execute one at a time. moveProcess starts the process on the target before
 * stopping it on the source, and stops the target copy again if the source stop fails.
 */
package com.fensalor.esb.control.task;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.logging.Logger;

/**
 * 运行服务器间的任务平衡
 */
public class BalanceProxysWork extends Thread {

    private static final Logger logger = Logger.getLogger(BalanceProxysWork.class.getName());

    /**
     * 权重差阀值，最大权重不超过WEIGHTS[0]时，权重差大于此值则转移
     */
    public static final int DIFFER = 9;

    /**
     * 任务转移阀值，对应weights
     */
    public static final double THRESHOLDS[] = { 0.20, 0.10, 0.05 };

    /**
     * 任务权重分级，对应thresholds
     * 不超过50为第一个分级，超过50为第二个分级，超过100为第三个分级，超过500为第四个分级
     */
    public static final int WEIGHTS[] = { 50, 100, 500 };

    @Override
    public void run() {
        try {
            balance();
        } catch (final ESBException e) {
            logger.error("Balance weight task fail.", e);
        }
    }

    /**
     * 任务平衡
     * @throws ESBException 
     */
    public static synchronized void balance() throws ESBException {
        //从权重最大的服务器向权重最小的服务器转移流程，以一次转移一个为原则，直到不需要转移为止
        if (RuntimeServerController.INSTANCE.getStandbyProxys().isEmpty())
            return;
        // The first pick draws on the main proxy plus the standby proxies. After each move, both
        // picks are recomputed from all RUNNING proxies.
        RuntimeServerProxy minProxy = ControlUtil.getMinWeightProxy(RuntimeServerController.INSTANCE.getMainProxy(),
                RuntimeServerController.INSTANCE.getStandbyProxys(), true);
        if (minProxy == null)
            return;
        int minWeight = minProxy.getWeight();
        RuntimeServerProxy maxProxy = ControlUtil.getMaxWeightProxy(RuntimeServerController.INSTANCE.getMainProxy(),
                RuntimeServerController.INSTANCE.getStandbyProxys(), true);
        int maxWeight = maxProxy.getWeight();
        // Each round moves the single heaviest process. The loop stops when the heaviest proxy has
        // no hot-backup processes left, when the gap falls below the threshold, or when that
        // process weighs at least the gap. If min and max are the same proxy, their equal weights
        // end the loop.
        while (canMove(maxProxy) && needMove(maxWeight, minWeight)) {
            // A process at least as heavy as the gap only swaps which proxy is heaviest, and the
            // next balance would move it back.
            String id = ControlUtil.getMaxWeightProcessId(maxProxy);
            // For example, with max 40 and min 20 the gap is 20. A heaviest process of 25 ends the
            // loop, while one of 8 is moved.
            if (maxProxy.getProcessesByStatus(ClusterAttribute.HOT_BACKUP).get(id).getWeight() >= maxWeight - minWeight)
                break;
            // An ESBException from the move leaves balance immediately; run then logs it and no
            // further rounds happen.
            moveProcess(maxProxy, minProxy);
            // update
            maxProxy = ControlUtil.getMaxWeightProxy(ControlUtil.getProxysByStatus(ProxyStatus.RUNNING), true);
            maxWeight = maxProxy.getWeight();
            minProxy = ControlUtil.getMinWeightProxy(ControlUtil.getProxysByStatus(ProxyStatus.RUNNING), true);
            minWeight = minProxy.getWeight();
        }
    }

    /**
     * The rule depends on the band of the larger weight. For 40 against 30, the absolute gap 10
     * exceeds 9, so the process moves. For 80 against 65, the ratio 15/80 = 0.1875 is not above
     * 0.20. For 300 against 260, the ratio 40/300 ≈ 0.133 is above 0.10. For 1000 against 960, the
     * ratio 0.04 is not above 0.05. A weight of exactly 50 still uses the absolute rule.
     */
    private static boolean needMove(final int largeWeight, final int smallWeight) throws ESBException {
        if (largeWeight <= smallWeight)
            return false;
        if (largeWeight <= WEIGHTS[0] && ((largeWeight - smallWeight) > DIFFER))
            return true;
        else if (largeWeight > WEIGHTS[0] && largeWeight <= WEIGHTS[1]
                && (((largeWeight - smallWeight) / (double) largeWeight) > THRESHOLDS[0]))
            return true;
        else if (largeWeight > WEIGHTS[1] && largeWeight <= WEIGHTS[2]
                && (((largeWeight - smallWeight) / (double) largeWeight) > THRESHOLDS[1]))
            return true;
        else if (largeWeight > WEIGHTS[2] && (((largeWeight - smallWeight) / (double) largeWeight) > THRESHOLDS[2]))
            return true;
        else
            return false;
    }

    /**
     * 判断大权重服务是否可以转移
     * @param maxProxy 大权重服务
     * @return 是否可以转移
     */
    private static boolean canMove(final RuntimeServerProxy maxProxy) {
        // 如果该服务器中有处于热备状态的流程，则可以转移
        return maxProxy.getProcessesByStatus(ClusterAttribute.HOT_BACKUP).size() > 0;
    }

    /**
     * 流程转移
     * @param maxProxy 大权重服务
     * @param minProxy 小权重服务
     * @return 操作结果
     * @throws ESBException 
     */
    private static boolean moveProcess(final RuntimeServerProxy maxProxy, final RuntimeServerProxy minProxy)
            throws ESBException {
        // No state changes between balance's weight check and this call, so the same process id is
        // picked here.
        String id = ControlUtil.getMaxWeightProcessId(maxProxy);
        ProcessInfo info = ControlUtil.getProcessInfo(id);
        boolean success = false;
        // Starting on the target first keeps the process running somewhere during the move. A
        // thrown exception or a false result both undo the start and raise an error naming both
        // servers and the process id.
        minProxy.startProcess(info);
        try {
            success = maxProxy.stopProcess(info);
        } catch (ESBException e) {
            minProxy.stopProcess(info);
            throw new ESBException(ExceptionCode.CTRL_CENTER,
                "Balance weight task move process error, source runtime server ["
                + maxProxy.getAddress().getHost() + ":" + maxProxy.getAddress().getPort()
                + "], target runtime server [" + minProxy.getAddress().getHost() + ":"
                + minProxy.getAddress().getPort() + "], process id [" + id + "].", e);
        }
        if (!success) {
            minProxy.stopProcess(info);
            throw new ESBException(ExceptionCode.CTRL_CENTER,
                    "Balance weight task move process error, source runtime server ["
                    + maxProxy.getAddress().getHost() + ":" + maxProxy.getAddress().getPort()
                    + "], target runtime server [" + minProxy.getAddress().getHost() + ":"
                    + minProxy.getAddress().getPort() + "], process id [" + id + "].");
        }
        // Only true can reach this return, because a false result throws above.
        return success;
    }
}
