/*
 * Holds one file pool's listing values, which are its name, description, file count, used
 * capacity, total volume and running flag, as plain properties with no behaviour of their own.
 */
package com.fensalor.esb.base.mq.model;

import java.io.Serializable;

/**
 * Serializable row used in paged file-pool listings (IAMQFilePoolManager.getLocalPoolList and
 * getRemotePoolList). Nothing is validated, and numeric fields stay 0 until set.
 */
public class PoolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String poolName;

	private String description;

	//文件池中的文件数
	private int fileCount;

	//文件池已使用容量(MB)
	private double usedCapacity;

	//文件池容量
	private long volume;

	private boolean running;

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public double getUsedCapacity() {
		return usedCapacity;
	}

	/**
	 * A double, so fractions of a megabyte are kept; volume, by contrast, is a whole-number long.
	 */
	public void setUsedCapacity(double usedCapacity) {
		this.usedCapacity = usedCapacity;
	}

	public long getVolume() {
		return volume;
	}

	/**
	 * Stored as given; nothing here checks that it is at least the used capacity.
	 */
	public void setVolume(long volume) {
		this.volume = volume;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Defaults to false, so a row built without setRunning reads as not running.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
