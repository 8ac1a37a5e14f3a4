/*
 * Propagates a WSDL change for one service. It first writes the new WSDL into the local registry,
 * then walks every distribution task. For each task that covers the service and has already
 * distributed it, it sends an update event to that task's remote registry route and stamps the
 * matching distribution record with the current time. process drives the loop over one connection
 * that it uses only for the existence checks. The two static helpers send the event and update the
 * record, and the record update opens its own connection.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.service.UpdateWSDLEvent;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * 更新分发服务注册库中的WSDL信息
 */
public class UpdateWSDLHandler extends SREventHandler<UpdateWSDLEvent> {

	/**
	 * 处理事件，更新分发服务注册库中的WSDL信息
	 * @param event 更新分发服务的WSDL信息事件
	 * @throws SRException 分发服务注册库异常类
	 */
	@Override
	protected void process(UpdateWSDLEvent event) throws SRException {
		//更新本地注册库中WSDL文件
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		// This local update happens before any task is examined and does not depend on whether any
		// distribution task exists.
		serviceManager.updateWSDLInfo(event.getWsId(), event.getServiceName(), event.getWsdlInfo());
		
		DistributeManager distributeManager = CommInvoker.getLocalService(DistributeManager.class);
		List<DistributeTask> tasks = distributeManager.getAllDistributeTask();//获取所有的分发任务
		ServiceDescription desc = serviceManager.getServiceDescription(event.getWsId());
		String orgId = desc.getOrgId();
		List<String> categories = desc.getCategories();
		Connection conn = null;
		try {
			conn = SRService.createConnection();
			for (DistributeTask task : tasks) {
				// An empty organisation on a task matches any organisation; otherwise the
				// service's organisation must be equal, and category follows the same rule. For
				// example, a task with no organisation and category C1 passes a service in
				// organisation O1 with categories [C1, C2], while a task with organisation O2
				// skips it.
				if (!StringUtil.isNullOrEmpty(task.getOrgId())) {//判断是否在此任务中
					if (!orgId.equals(task.getOrgId())) {
						continue;
					}
				}
				if (!StringUtil.isNullOrEmpty(task.getCategoryId())) {
					if (!categories.contains(task.getCategoryId())) {
						continue;
					}
				}
				// A service that was itself distributed here is not sent back to the registry it
				// came from, that is, when its source route equals the task's remote route.
				if (desc.isDistributedService() && desc.getSourceSRRouteName().equals(task.getRemoteSRRouteName())) {
					continue;
				}
				
				// Only a service already recorded under this task, service id and remote route
				// gets an update; tasks that never distributed it are left alone.
				String sql = "SELECT * FROM SR_DISTRIBUTE_SERVICES WHERE DISTRIBUTE_ID=? AND WS_ID=? AND ROUTE_NAME=?";
				//如果以前有分发记录存在
				if (JDBCUtil.isExistRecords(conn, sql, new Object[] {task.getId(),desc.getId(),task.getRemoteSRRouteName()})) {
					//发送更新事件到远程分发服务注册库
					UpdateDistributeServiceEvent updateEvent = new UpdateDistributeServiceEvent();
					updateEvent.setWsId(event.getWsId());
					updateEvent.setWsdlInfo(event.getWsdlInfo());
					updateEvent.setServiceName(event.getServiceName());
					distributeUpdateDistributeEvent(updateEvent, task);
				}
				
			}
		} catch (SQLException ex) {
			// The connection used for the existence checks is closed in finally whether the loop
			// completes or fails.
			throw new SRException("查询分发记录失败", ex);
		} finally {
			JDBCUtil.close(conn);
		}
		
		
	}
	
	
	/**
	 * 分发更新分发服务事件并且更新分发服务注册库中分发记录的最近更新时间
	 * @param event 更新分发服务事件
	 * @param task 分发任务
	 * @throws SRException 分发服务注册库异常类
	 */
	public static void distributeUpdateDistributeEvent(UpdateDistributeServiceEvent event, DistributeTask task) throws SRException {
		// If sending fails, the SRException propagates and updateDistributeRecord is not reached,
		// so UPDATE_DATE only advances after a successful send.
		try {
			//向远程分发服务注册库发送更新事件
			EventManager.sendEvent(task.getRemoteSRRouteName(), event);
		} catch(ESBException ex) {
			throw new SRException(ex);
		}
		//更新分发记录的最近更新时间
		updateDistributeRecord(event.getWsId(), task);
	}
	
	/**
	 * 更新分发服务注册库中的分发记录，更新时间为当前时间
	 * @param wsId 服务ID
	 * @param task 分发任务
	 * @throws SRException 分发服务注册库异常类
	 */
	public static void updateDistributeRecord(String wsId, DistributeTask task) throws SRException {
		// Uses a new connection rather than the caller's, and closes both the statement and the
		// connection in finally.
		Connection conn = SRService.createConnection();
		String sql = "UPDATE SR_DISTRIBUTE_SERVICES SET UPDATE_DATE=? " +
				"WHERE DISTRIBUTE_ID=? AND WS_ID=? AND ROUTE_NAME=?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			ps.setString(2, task.getId());
			ps.setString(3, wsId);
			ps.setString(4, task.getRemoteSRRouteName());
			ps.execute();
		} catch (SQLException ex) {
			throw new SRException("更新分发记录失败，服务ID：" + wsId + ",分发任务：" + task, ex);
		} finally {
			JDBCUtil.close(ps, conn);
		}
		
	}
	
}
