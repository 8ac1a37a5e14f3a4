/*
 * When a service is added, looks up its description in the local registry. It then sends an
 * approval event carrying the service id to each route listed in the description's comma-separated
 * route name.
 */
package com.fensalor.esb.sr.event.handler.register;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.register.ServiceApprovedEvent;
import com.fensalor.esb.base.sr.event.service.AddServiceEvent;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;

import java.util.List;

/**
 * 处理服务审批已查询事件处理类
 */
public class ServiceApprovedHandler extends SREventHandler<AddServiceEvent> {

	/**
	 * 处理服务审批查询请求
	 * @param event 服务注册事件
	 * @throws SRException 服务注册库异常
	 */
	@Override
	protected void process(AddServiceEvent event) throws SRException {
		String wsId = event.getServiceId();

		//获取服务信息
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		ServiceDescription desc = serviceManager.getServiceDescription(wsId);

		//发送审批信息
		ServiceApprovedEvent targetEvent = new ServiceApprovedEvent();
		targetEvent.setServiceId(wsId);
		// Each comma-separated entry becomes one target route. The first send that fails is
		// wrapped in SRException and stops the loop, so later routes get no event.
		List<String> routeNames = StringUtil.stringToList(desc.getRouteName(), ",");
		for (String routeName : routeNames) {
			try {
				EventManager.sendEvent(routeName, targetEvent);
			} catch (ESBException ex) {
				throw new SRException(ex);
			}
		}
	}

}
