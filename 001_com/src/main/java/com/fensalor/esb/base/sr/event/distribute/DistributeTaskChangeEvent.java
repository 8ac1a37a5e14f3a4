/*
 * Event wrapping one DistributeTask that was added or updated; the task stays null until
 * setDistributeTask is called, and the setter stores whatever reference it is given.
 */
package com.fensalor.esb.base.sr.event.distribute;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;

/**
 * 路由任务添加或更新的事件
 *
 */
public class DistributeTaskChangeEvent implements Event {
	private static final long serialVersionUID = -6067013113933979897L;
	
	/**
	 * 路由任务
	 */
	private DistributeTask distributeTask;

	public DistributeTask getDistributeTask() {
		return distributeTask;
	}

	public void setDistributeTask(DistributeTask distributeTask) {
		this.distributeTask = distributeTask;
	}

}
