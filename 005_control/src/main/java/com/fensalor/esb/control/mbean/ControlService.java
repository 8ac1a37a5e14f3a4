/*
 * Runs the control center as a managed service: starting it opens the UDP message manager in
 * cluster mode, launches the load-balancer heartbeat and the runtime-server tasks, then sets up
 * the scheduler, and stopping undoes these steps. The constructor publishes the instance through
 * INSTANCE, which the controllers use to reach the message manager and the two timeout attributes.
 * The UDP manager must exist before LBServerController.startLBServer runs, because that method
 * registers a handler on it and its heartbeat thread sends through it. Each timeout setter stores
 * the new value and passes the old and new values to sendAttributeChangeNotification.
 */
package com.fensalor.esb.control.mbean;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.esb.control.manager.SchedulerControlManager;
import com.fensalor.esb.control.proxy.LBServerController;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.logging.Logger;
import com.fensalor.service.Service;

/**
 * 文件名：ControlService.java<br>
 * 描述： 管理中心的apusic service<br>
 */
public class ControlService extends Service implements ControlServiceMBean {
    private static final Logger logger = Logger.getLogger(ControlService.class.getName());
    
    /**
     * Set by the constructor, so it is null until the service has been constructed; the
     * load-balancer and runtime-server controllers read the message manager and the timeouts
     * through it.
     */
    public static ControlService INSTANCE;
    // 与后台机器通讯的timeout
    private int runtimeServerTimeout;
    // 与LB通讯的timeout（单位为ms）
    private int lbServerTimeout;
    // 与后台机器通讯的包的缓冲大小
    private int bufferSize = 128;

    /**
     * Created only in cluster mode by startUDPServer, so it stays null on a standalone server.
     */
    private MessageManager messageManager;

    /**
     * 描述: 构造函数<br>
     */
    public ControlService() {
        super(ControlServiceMBean.SERVICE_NAME);
        INSTANCE = this;
    }

    @Override
    protected void startService() throws Exception {
        // Detection is started before the scheduler is set up, and an exception from either step
        // ends startService.
        startDetector();
        SchedulerControlManager.setup();
    }

    private void startDetector() throws ESBException {
        // 开启UDP服务器（与后台机器通讯的服务端）单机版不需要开启
        startUDPServer();
        // 开启LBServer的心跳监测服务
        LBServerController.INSTANCE.startLBServer();
        RuntimeServerController.INSTANCE.startRuntimeServers();
    }

    // 开启UDP服务器（与后台机器通讯的服务端）：仅集群版需要开启
    private void startUDPServer() throws ESBException {
        if (!LicenseCheckUtil.isStandaloneServer()) {
            // The receive buffer is bufferSize (128), and the port is the one the muxer uses, so
            // the UDP server shares the control center's port number.
            messageManager = new MessageManager(bufferSize, MuxerAdapter.INSTANCE.getPort());
            messageManager.start();
        }
    }

    @Override
    protected void stopService() throws Exception {
        stopDetector();
        SchedulerControlManager.clear();
    }

    // 停止服务
    private void stopDetector() {
        // Repeats the standalone check from startUDPServer; the null check also covers a stop
        // after a startup that failed before the manager was created.
        if (!LicenseCheckUtil.isStandaloneServer()) {
            if (messageManager != null) {
                messageManager.stopRcv();
            }
        }
        // 关闭Runtimeserver的相关线程
        RuntimeServerController.INSTANCE.stopRuntimeServers();
        // 停止LB的相关线程
        LBServerController.INSTANCE.stopDetect();
    }

    @Override
    public int getRuntimeServerTimeout() {
        return this.runtimeServerTimeout;
    }

    @Override
    public void setRuntimeServerTimeout(int runtimeServerTimeout) {
        // The old value is read before the assignment so that the notification can carry both
        // values, typed as java.lang.Integer to match the int attribute.
        int oldValue = this.runtimeServerTimeout;
        this.runtimeServerTimeout = runtimeServerTimeout;
        sendAttributeChangeNotification("RuntimeServerTimeout",
                "java.lang.Integer", oldValue, runtimeServerTimeout);
    }

    /**
     * 描述:getter方法<br>
     */
    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * 描述:getter方法<br>
     */
    @Override
    public int getLbServerTimeout() {
        return lbServerTimeout;
    }

    @Override
    public void setLbServerTimeout(int newlbServerTimeout) {
        int oldValue = this.lbServerTimeout;
        this.lbServerTimeout = newlbServerTimeout;
        sendAttributeChangeNotification("LbServerTimeout",
                "java.lang.Integer", oldValue, newlbServerTimeout);
    }
}
