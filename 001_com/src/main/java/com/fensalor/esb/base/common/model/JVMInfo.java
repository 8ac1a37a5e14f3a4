package com.fensalor.esb.base.common.model;

import java.io.Serializable;

/**
 * This value object represents JVM runtime information
 * including current heap size, total heap size, active thread
 * count, high water marker, low water marker and up time.
 */
public class JVMInfo implements Serializable {

    /**
     * Keep this value unchanged as long as older serialized instances must still deserialize.
     */
    private static final long serialVersionUID = -3398443945578098591L;
    
    /**
     * Every value is 0 until its setter is called. No unit or range is enforced here.
     */
    private long currentHeapSize;
    private long totalHeapSize;
    private long highWaterMarker;
    private long lowWaterMarker;
    private long activeThreadCount;
    private long upTime;
    private long dataTime;

    /**
     * dataTime is carried alongside the other readings and is never read or checked within this
     * class.
     */
    public long getDataTime() {
		return dataTime;
	}
	public void setDataTime(long dataTime) {
		this.dataTime = dataTime;
	}
	/**
     * get current used heap size
     */
    public long getCurrentHeapSize() {
        return currentHeapSize;
    }
    /**
     * set current used heap size
     */
    public void setCurrentHeapSize(long currentHeapSize) {
        this.currentHeapSize = currentHeapSize;
    }
    
    /**
     * get total heap size
     */
    public long getTotalHeapSize() {
        return totalHeapSize;
    }
    /**
     * set total heap size
     */
    public void setTotalHeapSize(long totalHeapSize) {
        this.totalHeapSize = totalHeapSize;
    }
    /**
     * get high water marker
     */
    public long getHighWaterMarker() {
        return highWaterMarker;
    }
    /**
     * set high water marker
     */
    public void setHighWaterMarker(long highWaterMarker) {
        this.highWaterMarker = highWaterMarker;
    }
    
    /**
     * get low water marker
     */
    public long getLowWaterMarker() {
        return lowWaterMarker;
    }
    /**
     * set low water marker
     */
    public void setLowWaterMarker(long lowWaterMarker) {
        this.lowWaterMarker = lowWaterMarker;
    }
    
    /**
     * get current active thread count
     */
    public long getActiveThreadCount() {
        return activeThreadCount;
    }
    /**
     * set current active thread count
     */
    public void setActiveThreadCount(long activeThreadCount) {
        this.activeThreadCount = activeThreadCount;
    }
    
    /**
     * get uptime
     */
    public long getUpTime() {
        return upTime;
    }
    /**
     * set uptime
     */
    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

}
