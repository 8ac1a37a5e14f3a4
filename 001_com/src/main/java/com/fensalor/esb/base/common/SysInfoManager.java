/*
 * Builds a JVMInfo snapshot from the platform management beans on each call; nothing is cached, so
 * every value reflects the moment of the call.
 */
package com.fensalor.esb.base.common;

import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.ILoadBalancerSysInfoManager;
import com.fensalor.esb.base.runtime.IRuntimeSysInfoManager;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * 查询本JVM的系统信息（堆内存、活动线程数、运行时间），供运行服务器和负载均衡器使用。
 * <p>
 * 堆大小以字节为单位：currentHeapSize为已使用，totalHeapSize为已向操作系统申请(committed)，
 * highWaterMarker为堆上限(max，未设置上限时为-1)，lowWaterMarker为初始堆大小(init)；
 * upTime为JVM已运行的毫秒数，dataTime为采集时刻。
 */
public class SysInfoManager implements IRuntimeSysInfoManager, ILoadBalancerSysInfoManager {

	public JVMInfo queryJVMInfo() throws ESBException {
		try {
			// All four heap figures come from this one reading, so used, committed, max and init
			// belong together; thread count and uptime are read separately after it.
			MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			JVMInfo info = new JVMInfo();
			info.setCurrentHeapSize(heap.getUsed());
			info.setTotalHeapSize(heap.getCommitted());
			info.setHighWaterMarker(heap.getMax());
			info.setLowWaterMarker(heap.getInit());
			info.setActiveThreadCount(ManagementFactory.getThreadMXBean().getThreadCount());
			info.setUpTime(ManagementFactory.getRuntimeMXBean().getUptime());
			info.setDataTime(System.currentTimeMillis());
			return info;
		} catch (RuntimeException e) {
			// Unchecked failures from the management API become the checked ESBException this
			// method declares.
			throw new ESBException(ExceptionCode.BASE_SYSTEM, "查询JVM信息失败", e);
		}
	}
}
