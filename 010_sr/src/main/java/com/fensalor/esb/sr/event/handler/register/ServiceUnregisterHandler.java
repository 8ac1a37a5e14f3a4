/*
 * Reacts to removal of a service by choosing between two notices based on where the service came
 * from. A service with no source registry route gets an unregister event on each of its routes. A
 * distributed service gets a refusal event sent back to its source registry, carrying this node's
 * router name.
 */
package com.fensalor.esb.sr.event.handler.register;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.event.distribute.DistributeServiceRefuseEvent;
import com.fensalor.esb.base.sr.event.register.ServiceUnregisterEvent;
import com.fensalor.esb.base.sr.event.service.RemoveServiceEvent;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;

import java.util.List;

/**
 * 删除注册库中的服务信息或为分发服务拒绝来源SR请求事件处理类
 */
public class ServiceUnregisterHandler extends SREventHandler<RemoveServiceEvent> {

    /**
     * 删除注册库中的服务信息或为分发服务拒绝来源SR请求
     * @param event 删除注册库中的服务信息事件
     * @throws SRException SR自定义异常
     */
    @Override
    protected void process(RemoveServiceEvent event) throws SRException {
        ServiceDescription desc = event.getServiceDescription();
        // An empty or null source route marks a service that was not received through
        // distribution.
        if (StringUtil.isNullOrEmpty(desc.getSourceSRRouteName())) {//非分发服务
                ServiceUnregisterEvent targetEvent = new ServiceUnregisterEvent();
                targetEvent.setServiceId(desc.getId());
                List<String> routeNames = StringUtil.stringToList(desc.getRouteName(), ",");
                // A failed send aborts the loop, so routes after it receive no unregister event.
                for (String routeName : routeNames) {
                    try {
                        EventManager.sendEvent(routeName, targetEvent);
                    } catch (ESBException ex) {
                        throw new SRException(ex);
                    }
                }
        } else {
                //为分发服务发送拒绝事件
                DistributeServiceRefuseEvent refuseEvent = new DistributeServiceRefuseEvent();
                refuseEvent.setServiceId(desc.getId());
                // The refusal carries this node's router name alongside the service id.
                refuseEvent.setRouteName(MQUtil.getRouterName());
                try {
                    EventManager.sendEvent(desc.getSourceSRRouteName(), refuseEvent);
                } catch (ESBException ex) {
                    throw new SRException(ex);
                }

        }
    }

}
