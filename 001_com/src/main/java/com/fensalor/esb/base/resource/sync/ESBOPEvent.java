/*
 * Pairs the resource affected by a synchronised operation, as OpResourceInfo, with the ESBOPEnum
 * operation applied to it, for delivery to IResourceOpListener.handleEvent. Both fields stay
 * mutable through setters.
 */
package com.fensalor.esb.base.resource.sync;

/**
 * 同步删除、停止等操作时的监听
 * 
 * 
 */
public class ESBOPEvent {

	/** 同步删除、停止等操作时被操作的资源信息 */
	private OpResourceInfo opResourceInfo;

	/** 同步删除、停止等操作状态 */
	private ESBOPEnum op;

	public ESBOPEvent(OpResourceInfo opResourceInfo, ESBOPEnum op) {
		this.opResourceInfo = opResourceInfo;
		this.op = op;
	}

	public OpResourceInfo getOpResourceInfo() {
		return opResourceInfo;
	}

	public void setOpResourceInfo(OpResourceInfo opResourceInfo) {
		this.opResourceInfo = opResourceInfo;
	}

	public ESBOPEnum getOp() {
		return op;
	}

	public void setOp(ESBOPEnum op) {
		this.op = op;
	}

}
