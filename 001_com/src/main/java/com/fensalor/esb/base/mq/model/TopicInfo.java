/*
 * Describes one topic for paged listing as a Serializable bean, returned inside the PagingResult
 * of IAMQTopicManager.getTopicList(type, startRow, recNums). Its fields match QueueInfo's name,
 * description, count, depth, capacity and running fields, without the remote router, remote
 * destination and type fields.
 */
package com.fensalor.esb.base.mq.model;

import java.io.Serializable;

public class TopicInfo implements Serializable {

    /**
     * Fixed so that serialized TopicInfo objects stay compatible; changing it makes objects
     * written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1859934176993972317L;

    private String topicName;
	
	private String description;
	
	private long messageCount;
	
	private long depth;
	
	/**
	 * Held as a double, while volume is a long; both default to 0 until set.
	 */
	private double usedCapacity;
	
	private long volume;
	
	/**
	 * The accessors are isRunning() and setRunning(), so bean tools see this field as the property
	 * "running".
	 */
	private boolean isRunning;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(long messageCount) {
		this.messageCount = messageCount;
	}

	public long getDepth() {
		return depth;
	}

	public void setDepth(long depth) {
		this.depth = depth;
	}

	public double getUsedCapacity() {
		return usedCapacity;
	}

	public void setUsedCapacity(double usedCapacity) {
		this.usedCapacity = usedCapacity;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	
	
}
