/*
 * Forwards an updated WSDL to every agent registered for the changed service. The local
 * AgentManager lists the agents for the event's service id, and each agent receives its own
 * UpdateAgentEvent on its route. A failed send stops the loop, so agents later in the list are not
 * notified.
 */
package com.fensalor.esb.sr.event.handler.agent;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.AgentManager;
import com.fensalor.esb.base.sr.event.agent.UpdateAgentEvent;
import com.fensalor.esb.base.sr.event.service.UpdateWSDLEvent;
import com.fensalor.esb.base.sr.model.agent.AgentInfo;
import com.fensalor.esb.sr.event.handler.SREventHandler;

import java.util.List;

public class NotifyAgentHandler extends SREventHandler<UpdateWSDLEvent> {

  @Override
  protected void process(UpdateWSDLEvent event) throws SRException {
    AgentManager agentManager = CommInvoker
        .getLocalService(AgentManager.class);
    List<AgentInfo> agents = agentManager.getAgentList(event.getWsId());
    for (AgentInfo agentInfo : agents) {

      UpdateAgentEvent updateAgentEvent = new UpdateAgentEvent();
      // The agent's own id goes into the wsId field, not the service id from the incoming event.
      updateAgentEvent.setWsId(agentInfo.getId());
      updateAgentEvent.setWsdlInfo(event.getWsdlInfo());
      try {
        EventManager.sendEvent(agentInfo.getRouteName(), updateAgentEvent);
      } catch (ESBException e) {
        throw new SRException(e);
      }
    }
  }

}
