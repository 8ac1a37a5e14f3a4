/*
 * Tracks whether the control center is connected to the configured load balancer, using a
 * heartbeat loop that runs on its own thread in cluster mode. Each pass sends the local bind
 * address and port, waits up to five seconds for a reply, and adds up the missed time until it
 * reaches the LB timeout read from ControlService, at which point status becomes DISCONNECTED. A
 * reply that arrives while not connected, or one whose LB start time differs from the recorded
 * one, triggers re-registration through LoadBalanceUtil and then sets CONNECTED. The volatile
 * status field is also written by the LB-stop message handler and by stopDetect, which ends the
 * loop at its next check.
 */
package com.fensalor.esb.control.proxy;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.udp.MessageHandler;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Logger;

import java.util.concurrent.TimeUnit;

/**
 * 文件名：LBServerController.java<br>
 * 描述： 与Load Balancer通讯的控制器。<br>
 */
public class LBServerController {
    private static final Logger logger = Logger.getLogger(LBServerController.class
            .getName());

    // single instance
    public static LBServerController INSTANCE = new LBServerController();

    // Load balancer 的地址
    private AddressConfig addressConfig = ConnectorConfig.INSTANCE
            .getLoadBalancerConfig();
    // 与Load Balancer的连接状态
    private volatile ProxyStatus status = ProxyStatus.DISCONNECTED;
    //是否修改了LoaderBalancer的配置信息，如果修改了LBServer的配置信息则需要重新初始化资源
    private volatile boolean isLbAddressChange = false;

    /**
     * 描述: 构造函数<br>
     */
    private LBServerController() {
    }

    // 开启Loadbalance与管理中心的通信线程
    public void startLBServer() {
        // A standalone server has no UDP message manager, so neither the heartbeat thread nor the
        // stop listener is set up.
        if (!LicenseCheckUtil.isStandaloneServer()) {
            // step1 :开启Load balancer 心跳包监测线程
            Thread heartbeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Keeps running until stopDetect sets status to STOPED.
                    LBServerController.this.startDetect();
                }
            });
            heartbeatThread.start();
            heartbeatThread.setName("Heartbeat with LB");
            // step2:添加Load Balancer停止消息的监听器
            addLbStopMsgListener();
        }
    }

    // 开启对Loadbalancer的服务检测
    private void startDetect() {
        // LB的启动时间，用于判断LB是否重启过
        long lbServerStarttime = 0;
        // 记录timeout的timer
        int currentTimeoutCount = 0;
        // The receive wait for each heartbeat, in milliseconds; it is also the amount added to
        // currentTimeoutCount for each heartbeat that gets no reply.
        int timeout = 5000;
        // 判断条件：如果不是已经关闭
        while (status != ProxyStatus.STOPED) {
            // LoadBalancer的地址不能与管理中心本机的IP和端口相同
            if (MuxerAdapter.INSTANCE.getBindAddress().equals(addressConfig.getHost()) &&
                    MuxerAdapter.INSTANCE.getPort() == addressConfig.getPort()) {
                // No heartbeat is sent and status is left unchanged for as long as the two
                // addresses match.
                logger.warning("错误配置：LoadBalancer的IP与Port与Manager的IP与Port相同。IP="
                        + addressConfig.getHost()
                        + ":Port="
                        + addressConfig.getPort());
            } else {
                // LB地址变更后重新读取配置
                if (isLbAddressChange) {
                    // The address is reread on every pass while the flag is set; the flag is
                    // cleared only after a successful registration, so a failed attempt keeps
                    // rereading it.
                    addressConfig = ConnectorConfig.INSTANCE
                            .getLoadBalancerConfig();
                    // 重新寻址LoadBlancer，就需要重新进行注册的操作
                    status = ProxyStatus.DISCONNECTED;
                }
                MessageManager messageManager = ControlService.INSTANCE
                        .getMessageManager();
                // The request carries the local bind address as a UTF-8 string, followed by the
                // port as an int.
                DefaultPacket requestPacket = new DefaultPacket(MessageType.HEARTBEAT_CONTROL_TO_LB
                        .getTypeKey());
                try {
                    requestPacket.addString(
                            MuxerAdapter.INSTANCE.getBindAddress(),
                            "UTF-8").addInt(MuxerAdapter.INSTANCE.getPort());
                    // Sent through the shared ControlService message manager; the reply is matched
                    // by the same HEARTBEAT_CONTROL_TO_LB type key.
                    messageManager.sendPacket(requestPacket,
                            addressConfig.getHost(), addressConfig.getPort());
                    // 等待LB的心跳响应
                    DefaultPacket responsePacket = (DefaultPacket) messageManager.receivePacket(
                            MessageType.HEARTBEAT_CONTROL_TO_LB.getTypeKey(),
                            timeout);
                    // A null packet means no reply came within the timeout. Example: with
                    // lbServerTimeout set to 12000, each miss adds 5000, and the third miss (15000
                    // >= 12000) marks the LB disconnected; with 0, the int field's default, the
                    // first miss already does.
                    if (responsePacket == null) {
                        currentTimeoutCount += timeout;
                        int lbServerTimeout = ControlService.INSTANCE
                                .getLbServerTimeout();
                        // 当超过超时时间则判定它没有工作了
                        if (currentTimeoutCount >= lbServerTimeout) {
                            // Clearing the start time makes the start time of the next reply
                            // become the new baseline.
                            lbServerStarttime = 0;
                            // The warning is logged only when the state changes, not on every
                            // further miss.
                            if (status != ProxyStatus.DISCONNECTED) {
                                status = ProxyStatus.DISCONNECTED;
                                logger.warning("LoadBalancer Server ["
                                        + addressConfig.getHost()
                                        + ":"
                                        + addressConfig.getPort()
                                        + "] is disconnected!");
                            }
                        }
                        // The continue still runs the finally block, so each pass sleeps one
                        // second before the next heartbeat.
                        continue;
                    } else {
                        // 收到响应，重置超时计数
                        currentTimeoutCount = 0;
                        // The reply carries the LB's start time as a long; a changed value means
                        // the LB restarted, and it is registered again even while CONNECTED.
                        long startTime = responsePacket.readLong();
                        // 0 means no start time has been recorded, so the first reply after
                        // startup or after a disconnect sets the baseline.
                        if (lbServerStarttime == 0) {
                            lbServerStarttime = startTime;
                        }
                        // 已连接且LB未重启时无需处理，否则重新初始化
                        if ((status == ProxyStatus.CONNECTED)
                                && startTime == lbServerStarttime) {
                            continue;
                        } else {
                            logger.info("成功连接LoadBalancer服务器["
                                    + addressConfig.getHost() + ":"
                                    + addressConfig.getPort() + "]");
                            // 在加载新的资源数据时，需要先清空本地关于LoadBalancer的连接缓存
                            InterfaceManager.closeClient(addressConfig);
                            // 重新初始化MONITOR和SR
                            LoadBalanceUtil.addMonitorAndSR();
                            // 初始化管理中心的管理地址
                            LoadBalanceUtil.initManagerAddress();
                            // An exception in any of these steps jumps to the catch block with
                            // status and the address flag unchanged, so the whole sequence runs
                            // again on a later reply.
                            LoadBalanceUtil.refreshRuntimeServerConfig();
                            // 向Loadbalance注册Proxy
                            LoadBalanceUtil.registerAllProxy();
                            // 重置LB的启动时间
                            lbServerStarttime = 0;
                            // CONNECTED is set only after every registration step has returned;
                            // because the start time was just cleared, the next reply records its
                            // start time as the baseline.
                            status = ProxyStatus.CONNECTED;
                            isLbAddressChange = false;
                        }
                    }
                } catch (Exception e) {
                    // After an error the loop waits five seconds here plus one second in finally,
                    // six seconds in all, before it tries again.
                    logger.error("Error to send message to LoadBalance "
                            + e.getMessage(), e);
                    // wait five seconds before retrying.
                    try {
                        TimeUnit.MILLISECONDS.sleep(5000);
                    } catch (InterruptedException e1) {
                        // This restores the interrupt flag; the loop does not stop on an
                        // interrupt, only when status is STOPED.
                        Thread.currentThread().interrupt();
                    }
                } finally {
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                }
            }
        }
    }

    /**
     * 描述: 停止检查loadbalancer的状态<br>
     */
    public void stopDetect() {
        // The heartbeat thread sees this only at the top of its loop, so it may first finish a
        // receive wait and the one-second sleep.
        status = ProxyStatus.STOPED;
    }

    /**
     * 描述:是否与Load Balancer建立心跳连接<br>
     */
    public boolean isConnected() {
        // Outside cluster mode this returns true whatever status holds.
        if (!Identify.INSTANCE.isCluster()) {
            return true;
        }
        return status == ProxyStatus.CONNECTED;
    }

    /**
     * 描述:getter方法<br>
     */
    public boolean isLbAddressChange() {
        return isLbAddressChange;
    }

    /**
     * 描述:setter方法<br>
     */
    public void setLbAddressChange(boolean isLbAddressChange) {
        // Setting true makes the heartbeat loop reread the LB address and register again on its
        // next pass.
        this.isLbAddressChange = isLbAddressChange;
    }

    /**
     * 描述: 添加监听器，接收到Load Balancer停止的消息后将连接状态置为断开<br>
     */
    private void addLbStopMsgListener() {
        // Needs the ControlService message manager to exist, which startUDPServer ensures in
        // cluster mode before startLBServer runs.
        ControlService.INSTANCE.getMessageManager().addMessageHandler(
                MessageType.NOTIFY_LB_STOP.getTypeKey(),
                new MessageHandler() {
                    @Override
                    public void handle(AbstractPacket packet) {
                        // This only marks the connection as lost; the heartbeat loop registers
                        // again when the next reply arrives.
                        LBServerController.this.status = ProxyStatus.DISCONNECTED;
                        logger.info("接收到Load Balancer停止的消息。");
                    }
                });
    }
}
