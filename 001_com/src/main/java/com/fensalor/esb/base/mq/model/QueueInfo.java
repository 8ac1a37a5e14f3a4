/*
 * Describes one queue for listing and querying as a Serializable bean. IAMQQueueManager returns it
 * inside the PagingResult of getQueueList and queryQueueList, and queryQueueList also takes one as
 * its queryInfo argument. All fields are plain values with getters and setters.
 */
package com.fensalor.esb.base.mq.model;

import java.io.Serializable;

public class QueueInfo implements Serializable{

	
    /**
     * Fixed so that serialized QueueInfo objects stay compatible; changing it makes objects
     * written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1387187894436676910L;

    private String queueName;

	private String description;
	
	/**
	 * messageCount and depth are separate long fields; neither is computed from the other, and
	 * both stay 0 unless set.
	 */
	private long messageCount;
	
	private long depth;
	
	//队列已使用磁盘容量
	private double usedCapacity;
	
	//队列磁盘容量
	private long volume;
	
	/**
	 * The field is named isRunning, but its accessors are isRunning() and setRunning(), so bean
	 * tools see a property named "running".
	 */
	private boolean isRunning;
	
	/**
	 * remoteRouter, remoteDest and destType are free-form Strings with no validation, and they
	 * stay null unless set.
	 */
	private String remoteRouter;
	
	private String remoteDest;
	
	private String destType;

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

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

	public String getRemoteRouter() {
		return remoteRouter;
	}

	public void setRemoteRouter(String remoteRouter) {
		this.remoteRouter = remoteRouter;
	}

	public String getRemoteDest() {
		return remoteDest;
	}

	public void setRemoteDest(String remoteDest) {
		this.remoteDest = remoteDest;
	}

	public String getDestType() {
		return destType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}
	
}
