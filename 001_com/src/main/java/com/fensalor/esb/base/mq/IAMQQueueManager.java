package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.model.QueueInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.jms.client.admin.MessageIdentifier;
import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.config.resource.QueueType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AMQQueueManager which is expected to is implemented to provide general method
 * of managing message queues of AMQ server.
 *
 */
@ImplClass(className = "com.fensalor.esb.mq.AMQQueueManager", aopListenerClass = ESBAopListener.class)
public interface IAMQQueueManager {

    /**
     * get all the queue information by type with page filter.
     *
     * @param queueType the type of queues
     * @param startRow  the begin position.
     * @param recNums   number of queue returned.
     * @return queue list
     */
    public PagingResult<QueueInfo> getQueueList(QueueType queueType, int startRow, int recNums);

    /**
     * query queue information list by type with page filter.
     *
     * @param queueType the type of queues
     * @param startRow  the begin position.
     * @param recNums   number of queue returned.
     * @param queryInfo the queue information to be queried
     * @return queue list
     */
    public PagingResult<QueueInfo> queryQueueList(QueueType queueType, int startRow, int recNums, QueueInfo queryInfo);

    /**
     * get the configuration of queues
     *
     * @param queueType the type of queues
     * @return queue list
     */
    public List<QueueConfig> getQueueConfigs(QueueType queueType);

    /**
     * get the amq queue names of the specified type.
     *
     * @param queueType the type of queues
     * @return a set of queue names.
     * @throws ESBException if get queue names failed.
     */
    @MethodDescription(ignoreAopListener = true)
    public Set<String> getQueueNames(QueueType queueType) throws ESBException;

    /**
     * return names of both local queue and remote queue.
     *
     * @return names of both local queue and remote queue.
     * @throws ESBException if get queue names failed.
     */
    public Map<QueueType, Set<String>> getNamesOfLocalAndRemoteQueue() throws ESBException;

    /**
     * add a queue with the configuration.
     *
     * @param queueType the type of queue type.
     * @param config    the queue configuration
     * @throws ESBException if add queue failed.
     */
    public void addQueue(QueueType queueType, QueueConfig config) throws ESBException;

    /**
     * get the configuration of a queue.
     *
     * @param type    the type of queue type.
     * @param qname  the queue name.
     * @return the queue configuration
     */
    public QueueConfig getQueueConfig(QueueType type, String qname);

    /**
     * edit the configuration of a queue.
     *
     * @param queueType the type of queue type.
     * @param config    the updated queue configuration
     * @throws ESBException if update the configuration failed.
     */
    public void editQueue(QueueType queueType, QueueConfig config) throws ESBException;

    /**
     * start a queue.
     *
     * @param type  the queue type.
     * @param qname the queue name.
     * @throws ESBException if the queue start failed.
     */
    public void startQueue(QueueType type, String qname) throws ESBException;

    /**
     * stop a queue.
     *
     * @param type  the queue type.
     * @param qname the queue name.
     * @throws ESBException if the queue stop failed.
     */
    public void stopQueue(QueueType type, String qname) throws ESBException;

    /**
     * restart a queue.
     *
     * @param type  the queue type.
     * @param qname the queue name.
     * @throws ESBException if the queue restart failed.
     */
    public void restartQueue(QueueType type, String qname) throws ESBException;

    /**
     * delete a queue.
     *
     * @param type  the queue type.
     * @param qname the queue name.
     * @throws ESBException if the queue deleting failed.
     */
    public void deleteQueue(QueueType type, String qname) throws ESBException;

    /**
     * browse the queue with page filter.
     *
     * @param type  the type of queue type.
     * @param qname the queue name.
     * @param start the begin position.
     * @param max   the end position.
     * @return messages list
     */
    public PagingResult<MessageIdentifier> browseQueueMessage(QueueType type, String qname, int start, int max) throws ESBException;

    /**
     * send message to the destination.
     *
     * @param type    queue type.
     * @param qname   queue name.
     * @param message the message content.
     * @throws ESBException if message send failed.
     */
    public void sendMessage(QueueType type, String qname, String message) throws ESBException;

    /**
     * clear the messages in a queue.
     *
     * @param type  queue type.
     * @param qname the queue name.
     * @throws ESBException if clear message.
     */
    public void clearQueueMessage(QueueType type, String qname) throws ESBException;

    /**
     * delete a dispatch message.
     *
     * @param type  queue type.
     * @param qname the queue name.
     * @param mid   identifier of the message.
     * @throws ESBException if delete message failed.
     */
    public void deleteQueueMessage(QueueType type, String qname, String mid) throws ESBException;

    /**
     * check whether the queue exists.
     *
     * @param queueName the queue name.
     * @return true, queue exists.
     */
    public boolean isQueueExists(String queueName) throws ESBException;

    /**
     * get all queue running state.
     *
     * @return a collection of queue running states.
     */
    public Collection<?> getAllQueueState() throws ESBException;

    /**
     * get message count.
     *
     * @param queueName name of queue.
     * @return count of messages in this queue.
     */
    public long getLocalQueueMessageCount(String queueName) throws ESBException;

    /**
     * make forward queue.
     *
     * @throws ESBException if making forward queue failed.
     */
    public void doCreatForwardQueue() throws ESBException;

    /**
     * Returns the template belonging to the forward queue identified by name. Forward queues are
     * made by doCreatForwardQueue, so a lookup before that call has nothing to find. Failures
     * surface as ESBException; this method does not declare a null or empty result.
     */
    public String getTemplateOfForwardQueue(String name) throws ESBException;

    /**
     * get the remote queues belonging to the linker.
     *
     * @param name linker name.
     * @return Remote queue info.
     * @throws ESBException if get remote queue config failed.
     */
    public List<QueueConfig> getRemoteQueuesByLinker(String name) throws ESBException;
}
