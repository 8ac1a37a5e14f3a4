/*
 * Control-side scheduling operations. The ImplClass annotation names the implementing class and an
 * AOP listener. startSchedule needs the full JobInfo, while undeploy and stopSchedule take only a
 * job id.
 */
package com.fensalor.esb.base.resource.scheduler;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

@ImplClass(className = "com.fensalor.esb.control.manager.SchedulerControlManager", aopListenerClass=ESBAopListener.class)
public interface ISchedulerControlManager {
	public void undeploy(String jobId) throws ESBException;
	public void update(JobInfo jobInfo) throws ESBException;
	public void startSchedule(JobInfo jobInfo) throws ESBException;
	public void stopSchedule(String jobId) throws ESBException;
}
