/*
 * Propagates an updated service to every remote registry whose distribution task matches it, using
 * the same organization, category and source-route filters as AddServiceHandler. Routes without a
 * distribution record get a full add through AddServiceHandler.distributeAddEvent. Routes that
 * already hold the service get only an UpdateDistributeServiceBaseInfoEvent with the new
 * description.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.AddDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceBaseInfoEvent;
import com.fensalor.esb.base.sr.event.service.UpdateServiceEvent;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.mq.server.MQServer;

import java.sql.Connection;
import java.util.List;

public class UpdateServiceHandler extends SREventHandler<UpdateServiceEvent>{

	@Override
	protected void process(UpdateServiceEvent event) throws SRException {
		DistributeManager distributeManager = CommInvoker.getLocalService(DistributeManager.class);
		List<DistributeTask> tasks = distributeManager.getAllDistributeTask();
		ServiceDescription desc = event.getServiceDescription();
		// Organization and categories are kept here because distributeAddEvent overwrites them on
		// desc.
		String orgId = desc.getOrgId();
		List<String> categories = desc.getCategories();
		String sourceSR = desc.getSourceSRRouteName();
		// An empty source route is filled with the local router name, which marks the service as
		// originating here.
		if(StringUtil.isNullOrEmpty(sourceSR)){
			sourceSR = MQServer.getInstance().getRouterName();
			desc.setSourceSRRouteName(sourceSR);
		}
		Connection conn = null;
		try{
			conn = SRService.createConnection();
			for (DistributeTask task : tasks) {
				// This uses the same matching rule as AddServiceHandler: an empty task
				// organization or category matches any service.
				if((!StringUtil.isNullOrEmpty(task.getOrgId()) && !orgId.equals(task.getOrgId())) ||
						(!StringUtil.isNullOrEmpty(task.getCategoryId())) && !categories.contains(task.getCategoryId())){
					continue;
				}if(desc.isDistributedService()){
					if(desc.getSourceSRRouteName().equals(task.getRemoteSRRouteName())){
						continue;
					}
				}
				if(sourceSR.equals(task.getRemoteSRRouteName())){
					continue;
				}
				String sql = "SELECT * FROM SR_DISTRIBUTE_SERVICES WHERE WS_ID=? AND ROUTE_NAME=?";
				if(!JDBCUtil.isExistRecords(conn, sql, desc.getId(),task.getRemoteSRRouteName())){
					AddDistributeServiceEvent targetEvent = new AddDistributeServiceEvent();
					targetEvent.setServiceDescription(desc);
					ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
					targetEvent.setWsdlInfo(serviceManager.getWSDLInfo(desc.getId()));
					AddServiceHandler.distributeAddEvent(desc, targetEvent, task);
					// Restores the values that distributeAddEvent replaced, so later tasks in the
					// loop filter and send with the service's own organization and categories.
					desc.setOrgId(orgId);
					desc.setCategories(categories);
				}else{
					// The base-info update carries only the description, so the WSDL is not sent
					// again to routes that already have the service.
					UpdateDistributeServiceBaseInfoEvent targetEvent = new UpdateDistributeServiceBaseInfoEvent();
					targetEvent.setServiceDescription(desc);
					EventManager.sendEvent(task.getRemoteSRRouteName(), targetEvent);
				}
			}
		}catch(Exception e){
			throw new SRException("查询分发记录失败", e);
		}finally{
			JDBCUtil.close(conn);
		}
		
	}

}
