/*
 * Sends payloads to routed JMS queues and consumes one queue, each on a background thread tied to
 * a generation number. sendMessage only validates and appends to the messages deque; the sender
 * thread turns each entry into a text, bytes or object message and sends a persistent copy to
 * queueName@route for each route. The receiver takes messages from queueName inside a JTA
 * transaction, passes each payload to before-handlers then handlers and commits, or lets the error
 * handlers choose. start() bumps the generation and rebuilds the connection so older threads leave
 * their loops; stop() clears the start flag and closes the connection.
 */
package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.XASession;
import javax.transaction.TransactionManager;

/**
 * 消息管理
 * 
 */
public class AMQMessageManager implements IAMQMessageManager {

    private static Logger log = Logger.getLogger(AMQMessageManager.class.getName());

    /**
     * 连接
     */
    private Connection con;

    /**
     * 是否启动
     */
    private volatile boolean start = true;

    /**
     * 当前收发线程的代数
     */
    private volatile int generation;

    /**
     * 等待发送的消息
     */
    private LinkedBlockingDeque<MessageInfo> messages = new LinkedBlockingDeque<MessageInfo>();

    /**
     * 消息前处理器
     */
    private List<IAMQMessageHandler> beforeHandlers = new CopyOnWriteArrayList<IAMQMessageHandler>();

    /**
     * 消息处理器
     */
    private List<IAMQMessageHandler> handlers = new CopyOnWriteArrayList<IAMQMessageHandler>();

    /**
     * 异常处理器
     */
    private List<IAMQMessageErrorHandler> errorHandlers = new CopyOnWriteArrayList<IAMQMessageErrorHandler>();

    /**
     * 缓存List
     */
    private List<IAMQMessageHandler> _temp = new CopyOnWriteArrayList<IAMQMessageHandler>();

    private String queueName;

    public AMQMessageManager(String queueName) {
        this.queueName = queueName;
        log.info("监听队列：" + queueName);
    }

    /**
     * 启动
     */
    @Override
    public void start() throws ESBException {
        // The flag and generation change before the threads are built, so new threads capture the
        // new generation while old ones see a mismatch.
        start = true;
        generation++;
        try {
            MQUtil.close(con);
            con = MQUtil.createConnection();
            MessageReceiver receiver = new MessageReceiver();
            receiver.start();
            MessageSender sender = new MessageSender();
            sender.start();
            // Delivery starts only after both sessions and the consumer exist.
            con.start();
        } catch (Exception ex) {
            // If the sender fails to build after the receiver has started, clearing start lets the
            // receiver's loop end.
            stop();
            throw new ESBException(ExceptionCode.AMQ, "启动出错", ex);
        }
    }

    @Override
    public void stop() {
        start = false;
        // Threads notice the cleared flag at their next loop check.
        MQUtil.close(con);
    }

    @Override
    public void sendMessage(Object message, List<String> routeNames) throws ESBException {
        sendMessage(message, routeNames, null, null);
    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage(Object message, String routeName) throws ESBException {
        if (StringUtil.isNullOrEmpty(routeName)) {
            throw new ESBException(ExceptionCode.AMQ, "路由名不能为空。");
        }
        List<String> routeNames = new ArrayList<String>();
        routeNames.add(routeName);
        sendMessage(message, routeNames, null, null);
    }

    @Override
    public void sendMessage(Object message, List<String> routeNames, String responseQueueName,
            IAMQBeforeSendMsgHandler beforeHandler) throws ESBException {
        if (message == null)
            throw new ESBException(ExceptionCode.AMQ, "消息不能为空。");
        if (routeNames == null || routeNames.isEmpty())
            throw new ESBException(ExceptionCode.AMQ, "路由名不能为空。");
        MessageInfo info = new MessageInfo(message, routeNames);
        info.setResponseQueueName(responseQueueName);
        info.setHandler(beforeHandler);
        // Sending happens later on the sender thread, so send errors are logged there rather than
        // thrown here. Until start() builds a sender, entries just accumulate.
        messages.add(info);
    }

    @Override
    public void handle(Object message) throws ESBException {
        // Local dispatch without JMS: handlers see a null message, and the payload type picks the
        // path as it does on receipt. A null payload is ignored.
        if (message == null)
            return;
        if (message instanceof byte[]) {
            byte[] bytes = (byte[]) message;
            handlerByteMessage(null, bytes);
        } else if (message instanceof String) {
            String str = (String) message;
            handlerTextMessage(null, str);
        } else {
            handlerObjectMessage(null, message);
        }
    }

    /**
     * 注册消息前处理器
     */
    @Override
    public void registerBeforeHandler(IAMQMessageHandler handler) {
        beforeHandlers.add(handler);
        resetTemp();
    }

    /**
     * 注册消息处理器
     */
    @Override
    public void registerHandler(IAMQMessageHandler handler) {
        handlers.add(handler);
        resetTemp();
    }

    /**
     * 注册异常处理器
     */
    @Override
    public void registerErrorHandler(IAMQMessageErrorHandler handler) {
        errorHandlers.add(handler);
    }

    public String getQueueName() {
        return queueName;
    }

    private void resetTemp() {
        List<IAMQMessageHandler> temp = new CopyOnWriteArrayList<IAMQMessageHandler>();
        temp.addAll(beforeHandlers);
        temp.addAll(handlers);
        // The new list is swapped in before the old one is cleared. A dispatch already iterating
        // the old copy-on-write list keeps its own snapshot and is unaffected.
        List<IAMQMessageHandler> t = _temp;
        _temp = temp;
        t.clear();
        t = null;
    }

    class MessageSender extends Thread {

        private final int gen = generation;

        private Session session;

        public MessageSender() throws JMSException {
            // Non-transacted, auto-acknowledging session on the connection current at
            // construction; this thread closes it when its loop ends.
            session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        }

        @Override
        public void run() {
            MessageInfo info = null;

            while (start && gen == generation) {
                info = null;
                try {
                    // The ten-second timeout lets an idle sender recheck start and generation.
                    info = messages.poll(10, TimeUnit.SECONDS);
                    if (info == null)
                        continue;
                    // A restart happened during the wait, so the entry goes back to the head for
                    // the new sender.
                    if (gen != generation) {
                        messages.addFirst(info);
                        break;
                    }

                    Object object = info.getMessage();
                    Message message = null;
                    if (object instanceof String) {
                        String str = (String) object;
                        message = session.createTextMessage(str);
                    } else if (object instanceof byte[]) {
                        byte[] bytes = (byte[]) object;
                        BytesMessage m = session.createBytesMessage();
                        // Length-prefixed format the receiver relies on: a 3-byte payload is
                        // written as the int 3 followed by three bytes, seven bytes in all.
                        m.writeInt(bytes.length);
                        m.writeBytes(bytes);
                        message = m;
                    } else {
                        // Any other payload must be Serializable; otherwise the cast fails and the
                        // catch below handles it.
                        message = session.createObjectMessage((Serializable) object);
                    }
                    // The before-send hook sees the message once, before any route, and the same
                    // message object goes to every route.
                    if (info.getHandler() != null)
                        info.getHandler().handler(message);
                    for (String routeName : info.getRouteNames()) {
                        if (StringUtil.isNullOrEmpty(routeName)) {
                            log.warning("目标路由为空。");
                            continue;
                        }
                        // The destination is queueName, an @ and the route name; for example,
                        // queue orders with route nodeB sends to orders@nodeB.
                        Queue destination = session.createQueue(queueName + "@"
                                + routeName);
                        MessageProducer producer = session.createProducer(destination);
                        try {
                            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
                            if (!StringUtil.isNullOrEmpty(info.getResponseQueueName())) {
                                message.setJMSReplyTo(session.createQueue(info
                                        .getResponseQueueName()));
                            }
                            producer.send(message);
                        } finally {
                            producer.close();
                        }
                    }
                } catch (Throwable ex) {
                    // While still started in the same generation, a failed entry is logged and not
                    // retried, and routes already sent keep their copy.
                    log.error("发送消息出错", ex);
                    // Stopped or restarted while sending, its session closed under it: the
                    // message goes back, as one taken after a restart, for the next start to send.
                    if (info != null && (!start || gen != generation))
                        messages.addFirst(info);
                }
            }
            MQUtil.close(session);
        }
    }

    class MessageReceiver extends Thread {

        private final int gen = generation;

        private Session session;

        private MessageConsumer consumer;

        public MessageReceiver() throws JMSException {
            session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue destination = session.createQueue(queueName);
            // The consumer is built in the constructor so it exists before start() calls
            // con.start().
            consumer = session.createConsumer(destination);
        }

        @Override
        public void run() {
            try {
                TransactionManager transactionManager = Config.getTransactionManager();
                while (start && gen == generation) {
                    // Declared outside the try so the error handlers receive the message and
                    // payload that failed.
                    Object messageContent = null;
                    Message message = null;
                    try {
                        // Each receive gets its own transaction with a thirty-second timeout.
                        transactionManager.setTransactionTimeout(30);
                        transactionManager.begin();
                        // The JMS work is tied to the transaction only when the session is an
                        // XASession with a non-null XAResource.
                        if (session instanceof XASession) {
                            XASession xaSession = (XASession) session;
                            if (xaSession.getXAResource() != null) {
                                transactionManager.getTransaction().enlistResource(
                                        xaSession.getXAResource());
                            }
                        }
                        // Waits up to twenty seconds. An empty wait commits the empty transaction
                        // and loops, so start and generation are rechecked.
                        message = consumer.receive(20000);
                        if (message == null) {
                            transactionManager.commit();
                            continue;
                        }
                        if (message instanceof BytesMessage) {
                            BytesMessage bm = (BytesMessage) message;
                            // Reads the int length prefix written by the sender, then exactly that
                            // many bytes.
                            byte[] b = new byte[bm.readInt()];
                            bm.readBytes(b);
                            messageContent = b;
                            handlerByteMessage(bm, b);
                        } else if (message instanceof ObjectMessage) {
                            ObjectMessage om = (ObjectMessage) message;
                            messageContent = om.getObject();
                            handlerObjectMessage(om, om.getObject());
                        } else if (message instanceof TextMessage) {
                            TextMessage textMessage = (TextMessage) message;
                            messageContent = textMessage.getText();
                            handlerTextMessage(textMessage, textMessage.getText());
                        } else {
                            // Other message types are only logged, and their transaction still
                            // commits.
                            log.warning("未处理JMS息类型:" + message.getClass());
                        }
                        transactionManager.commit();
                    } catch (Throwable ex) {
                        // With no transaction to end, a running manager restarts itself; this
                        // bumps the generation, so this thread leaves at its next check.
                        if (transactionManager.getTransaction() == null) {
                            if (start) {
                                start();
                            }
                            continue;
                        }
                        try {
                            // 出错后处理
                            if (start) {
                                log.error("消息处理出错", ex);
                                // Without error handlers, a failed message is rolled back.
                                if (errorHandlers.isEmpty()) {
                                    try {
                                        transactionManager.rollback();
                                    } catch (Throwable e) {
                                        log.error("事务回滚失败（默认）", e);
                                    }
                                } else {
                                    boolean isCommit = false;
                                    try {
                                        // Handlers run in registration order, and each returns
                                        // whether to commit. The first false stops the chain, and
                                        // a thrown error counts as false. For example, with A
                                        // returning true and B false, the transaction rolls back.
                                        for (IAMQMessageErrorHandler handler : errorHandlers) {
                                            handler.setMessage(message);
                                            isCommit = handler.handler(messageContent);
                                            if (!isCommit)
                                                break;
                                        }
                                    } catch (Throwable e) {
                                        isCommit = false;
                                        log.error("处理器处理出错", e);
                                    }
                                    if (isCommit) {
                                        try {
                                            transactionManager.commit();
                                        } catch (Throwable e) {
                                            log.error("事务提交失败", e);
                                        }
                                    } else {
                                        try {
                                            transactionManager.rollback();
                                        } catch (Throwable e) {
                                            // A failed rollback restarts the manager to get a
                                            // fresh connection and threads.
                                            start();
                                            log.error("事务回滚失败", e);
                                        }
                                    }
                                }
                            }
                            // Five-second pause after each failure that had a transaction, before
                            // the loop rechecks its condition.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } catch (Throwable ex) {
                // Anything escaping the loop, such as failure to obtain the transaction manager,
                // ends this thread after logging.
                log.error("", ex);
            } finally {
                MQUtil.close(session);
            }
        }
    }

    private void handlerByteMessage(BytesMessage m, byte[] b) throws ESBException {
        // Each handler in _temp gets the JMS message, then the payload. An exception stops the
        // remaining handlers and reaches the caller, which in the receiver means the error-handler
        // path.
        for (IAMQMessageHandler handler : _temp) {
            handler.setMessage(m);
            handler.handle(b);
        }
    }

    private void handlerObjectMessage(ObjectMessage m, Object o) throws ESBException {
        for (IAMQMessageHandler handler : _temp) {
            handler.setMessage(m);
            handler.handle(o);
        }
    }

    private void handlerTextMessage(TextMessage m, String s) throws ESBException {
        for (IAMQMessageHandler handler : _temp) {
            handler.setMessage(m);
            handler.handle(s);
        }
    }
}
