/*
 * When a distribution task changes, sends every approved service it selects to the task's remote
 * registry. A task with neither an organization nor a category selects nothing and returns at
 * once. Otherwise services are listed by organization, then narrowed to those listing the
 * category, or they are listed by category alone. Each service that is not yet recorded for the
 * remote route and not sourced from it is marked as distributed and passed to
 * AddServiceHandler.distributeAddEvent, which sends it and writes the record.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.AddDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.distribute.DistributeTaskChangeEvent;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.sr.model.ws.ServiceStatus;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.mq.server.MQServer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DistributeTaskChangeHandler extends SREventHandler<DistributeTaskChangeEvent>{

	@Override
	protected void process(DistributeTaskChangeEvent event) throws SRException {
		DistributeTask task = event.getDistributeTask();
		String orgId = task.getOrgId();
		String cateId = task.getCategoryId();
		if(StringUtil.isNullOrEmpty(orgId) && StringUtil.isNullOrEmpty(cateId)){
			return;
		}
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		List<ServiceDescription> services = null;
		if(!StringUtil.isNullOrEmpty(orgId)){
			services = serviceManager.listServicesByOrgAndStatus(orgId, ServiceStatus.APPROVED);
			// With both fields set, a service must be in the organization and also list the
			// category. For example, organization A with category C keeps only those organization
			// A services that include C.
			if(!StringUtil.isNullOrEmpty(cateId)){
				List<ServiceDescription> tempList = new ArrayList<ServiceDescription>();
				for(ServiceDescription desc : services){
					if(desc.getCategories().contains(cateId)){
						tempList.add(desc);
					}
				}
				services = tempList;
			}
		}else{
			services = serviceManager.listServicesByCateAndStatus(cateId, ServiceStatus.APPROVED);
		}
		Connection conn = null;
		try{
			conn = SRService.createConnection();
			for(ServiceDescription desc : services){
				String sql = "SELECT * FROM SR_DISTRIBUTE_SERVICES WHERE WS_ID=? AND ROUTE_NAME=?";
				if(JDBCUtil.isExistRecords(conn, sql, desc.getId(),task.getRemoteSRRouteName())){
					continue;
				}
				String sourceSR = desc.getSourceSRRouteName();
				// An empty source route means the service originated here. The local router name
				// fills it in, and the comparison with the remote route is skipped for it.
				if(StringUtil.isNullOrEmpty(sourceSR)){
					sourceSR = MQServer.getInstance().getRouterName();
					desc.setSourceSRRouteName(sourceSR);
				}else if(sourceSR.equals(task.getRemoteSRRouteName())){
					continue;
				}
				AddDistributeServiceEvent targetEvent = new AddDistributeServiceEvent();
				desc.setDistributedService(true);
				targetEvent.setServiceDescription(desc);
				targetEvent.setWsdlInfo(serviceManager.getWSDLInfo(desc.getId()));
				AddServiceHandler.distributeAddEvent(desc, targetEvent, task);
			}
		}catch(SQLException e){
			throw new SRException("查询分发记录失败",e);
		}finally{
			JDBCUtil.close(conn);
		}
	}

}
