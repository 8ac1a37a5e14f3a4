package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.model.TopicInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.mq.config.resource.DispatchTargetConfig;
import com.fensalor.mq.config.resource.SubscriberConfig;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.config.resource.TopicType;

import java.util.List;
import java.util.Set;

/**
 * An MQ topic manager controlling operations on configuring and
 * managing publish/subscribe model within the AMQ server.
 */
@ImplClass(className = "com.fensalor.esb.mq.AMQTopicManager", aopListenerClass = ESBAopListener.class)
public interface IAMQTopicManager {

    /**
     * retrieve a list of topic configuration.
     *
     * @param type topic type
     * @return a list consisting of {@link TopicConfig}
     * @throws ESBException if get topic list failed.
     */
    @MethodDescription("topicList1")
    public List<TopicConfig> getTopicList(TopicType type) throws ESBException;

    /**
     * retrieve topic names.
     *
     * @param type topic type
     * @return a set of topic names.
     * @throws ESBException if get topic names failed.
     */
    @MethodDescription(ignoreAopListener = true)
    public Set<String> getTopicNames(TopicType type) throws ESBException;

    /**
     * retrieve a list of topic information with filter.
     *
     * @param type      topic type
     * @param startRow  begin position of the records.
     * @param recNums   number of records to return.
     * @return a paging result consisting of {@link TopicInfo}
     * @throws ESBException if get topic list failed.
     */
    @MethodDescription("topicList2")
    public PagingResult<TopicInfo> getTopicList(TopicType type, int startRow, int recNums) throws ESBException;

    /**
     * retrieve the topic configuration information.
     *
     * @param type topic type
     * @param topicName topic name
     * @return the {@link TopicConfig} of the specified topic
     * @throws ESBException if get topic config failed.
     */
    public TopicConfig getTopicConfig(TopicType type, String topicName) throws ESBException;

    /**
     * add a topic configuration.
     *
     * @param topicConfig the {@link TopicConfig} instance to be added
     * @throws ESBException if add topic failed.
     */
    public void addTopic(TopicConfig topicConfig) throws ESBException;


    /**
     * edit topic configuration information.
     *
     * @param topicConfig the {@link TopicConfig} instance to be updated
     * @throws ESBException if edit topic failed.
     */
    public void editTopic(TopicConfig topicConfig) throws ESBException;

    /**
     * delete the topic configuration.
     *
     * @param type topic type
     * @param topicName the topic name to be deleted.
     * @throws ESBException if delete topic failed.
     */
    public void deleteTopic(TopicType type,String topicName) throws ESBException;

    /**
     * start the topic with topic name.
     *
     * @param type topic type
     * @param topicName topic name.
     * @throws ESBException if start topic failed.
     */
    public void startTopic(TopicType type,String topicName) throws ESBException;

    /**
     * stop the topic with topic name.
     *
     * @param type topic type
     * @param topicName topic name.
     * @throws ESBException if stop topic failed.
     */
    public void stopTopic(TopicType type,String topicName) throws ESBException;

    /**
     * restart the topic.
     *
     * @param type topic type
     * @param topicName topic name.
     * @throws ESBException if restart topic failed.
     */
    public void restartTopic(TopicType type,String topicName) throws ESBException;


    /**
     * check whether these destName exists.
     *
     * @param parameter name of topic.
     * @return true if the destName exists.
     * @throws ESBException if isTopicExists failed.
     */
    public boolean isTopicExists(String parameter) throws ESBException;

    /**
     * send message to a topic
     * @param topicName topic name
     * @param msg - message content
     */
    public void sendMessage(String topicName, String msg) throws ESBException;

    /**
     * retrieve the subscribers for a topic
     * @param type topic type
     * @param topicName topic name
     * @return a list of all subscribers
     * @throws ESBException if query subscribers failed.
     */
    public List<DispatchTargetConfig> querySubscribers(TopicType type, String topicName) throws ESBException;

    /**
     * add a subscriber or a collection of subscribers to a topic
     * @param type topic type
     * @param topicName topic name
     * @param subscribers a list consisting of {@link SubscriberConfig}
     * @throws ESBException if add subscribers failed.
     */
    public void addSubscribers(TopicType type, String topicName,List<SubscriberConfig> subscribers) throws ESBException;

    /**
     * delete a subscriber for a topic
     * @param type topic type
     * @param topicName topic name
     * @param subName subscriber name to be deleted
     * @throws ESBException if delete subscriber failed.
     */
    public void deleteSubscriber(TopicType type,String topicName, String subName) throws ESBException;

    /**
     * get all the topics which subscribled by specifed queue
     * @param queueName - the subscriber
     * @return set of all the topics which subscribled by specifed queue
     * @throws ESBException if get the topics failed.
     */
    public Set<String> getTopicsBySubscriber(String queueName)throws ESBException;
    
    /**
     * 对该主题的所有订阅队列进行循环分发，分发的开始队列为第一个，分发到最后一个之后再回到第一个。
     * 
     * @param topicName 主题名称
     * @param subscriberName 订阅者名称
     * @return 排序好的主题订阅队列的名称列表.
     */
    public List<String> circulatingSubscription(String topicName, String subscriberName) throws ESBException;

}
