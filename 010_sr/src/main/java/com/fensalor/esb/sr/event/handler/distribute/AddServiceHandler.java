/*
 * Pushes a newly added service to every remote registry whose distribution task matches it.
 * process loads the service description and WSDL, filters each task by organization, category and
 * source route, skips routes already recorded in SR_DISTRIBUTE_SERVICES, and passes the rest to
 * distributeAddEvent. That static method is also used by DistributeTaskChangeHandler and
 * UpdateServiceHandler. It sends an AddDistributeServiceEvent with the task's credentials and then
 * writes the distribution record through addDistributeRecord.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.AddDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.service.AddServiceEvent;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.mq.server.MQServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AddServiceHandler extends SREventHandler<AddServiceEvent>{
	@Override
	protected void process(AddServiceEvent event) throws SRException {
		String wsId = event.getServiceId();
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		ServiceDescription desc = serviceManager.getServiceDescription(wsId);
		WSDLInfo wsdlInfo = serviceManager.getWSDLInfo(desc.getId());
		AddDistributeServiceEvent targetEvent = new AddDistributeServiceEvent();
		targetEvent.setServiceDescription(desc);
		targetEvent.setWsdlInfo(wsdlInfo);
		DistributeManager distributeManager = CommInvoker.getLocalService(DistributeManager.class);
		List<DistributeTask> tasks = distributeManager.getAllDistributeTask();
		// orgId and categories are read before the loop because distributeAddEvent overwrites them
		// on the shared desc. The filter therefore keeps using the service's own values for every
		// task.
		String orgId = desc.getOrgId();
		List<String> categories = desc.getCategories();
		String sourceSR = desc.getSourceSRRouteName();
		if(StringUtil.isNullOrEmpty(sourceSR)){
			sourceSR = MQServer.getInstance().getRouterName();
			desc.setSourceSRRouteName(sourceSR);
		}
		Connection conn = null;
		try {
			conn = SRService.createConnection();
			for (DistributeTask task : tasks) {
				// A non-empty task organization or category must match the service, while an empty
				// one matches anything. For example, a task with organization A and no category
				// skips a service of organization B.
				if((!StringUtil.isNullOrEmpty(task.getOrgId()) && !orgId.equals(task.getOrgId())) ||
						(!StringUtil.isNullOrEmpty(task.getCategoryId())) && !categories.contains(task.getCategoryId())){
					continue;
				}
				if(desc.isDistributedService()){
					if(desc.getSourceSRRouteName().equals(task.getRemoteSRRouteName())){
						continue;
					}
				}
				if(sourceSR.equals(task.getRemoteSRRouteName())){
					continue;
				}
				String sql = "SELECT * FROM SR_DISTRIBUTE_SERVICES WHERE WS_ID=? AND ROUTE_NAME=?";
				// An existing row for this service and route means it was already sent there, so
				// it is not sent twice.
				if(JDBCUtil.isExistRecords(conn, sql, desc.getId(),task.getRemoteSRRouteName())){
					continue;
				}
				distributeAddEvent(desc, targetEvent, task);
			}
		}catch(SQLException e){
			throw new SRException("查询分发记录失败，服务：" + desc + ",分发任务：", e);
		}finally{
			JDBCUtil.close(conn);
		}
	}
	
	
	/**
	 * The send must succeed before addDistributeRecord runs, so a failed send leaves no row. desc
	 * takes the task's default target organization and an empty category list, and these values
	 * stay on the object after the method returns.
	 */
	public static void distributeAddEvent(ServiceDescription desc,AddDistributeServiceEvent targetEvent,DistributeTask task) throws SRException{
		targetEvent.setUserName(task.getUserName());
		targetEvent.setPassword(task.getPassword());
		desc.setOrgId(task.getWsDefaultTargetOrgId());
		desc.setCategories(new ArrayList<String>());
		try{
			EventManager.sendEvent(task.getRemoteSRRouteName(), targetEvent);
		}catch(ESBException e){
			throw new SRException(e);
		}
		addDistributeRecord(desc, task);
	}
	
	/**
	 * Inserts the row that later existence checks and removals look up, stamped with the current
	 * time. It uses its own connection rather than the caller's.
	 */
	public static void addDistributeRecord(ServiceDescription desc, DistributeTask task) throws SRException {
		Connection conn = SRService.createConnection();
		String sql = "INSERT INTO SR_DISTRIBUTE_SERVICES(DISTRIBUTE_ID,WS_ID,ROUTE_NAME,DISTRIBUTE_DATE) VALUES(?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, task.getId());
			ps.setString(2, desc.getId());
			ps.setString(3, task.getRemoteSRRouteName());
			ps.setTimestamp(4, new Timestamp(
					System.currentTimeMillis()));
			
			ps.execute();
		} catch (SQLException e) {
			throw new SRException("添加分发记录失败，服务：" + desc + ",分发任务：" + task, e);
		} finally {
			JDBCUtil.close(ps, conn);
		}
	}

}
