/*
 * Publishes a service sent from another registry under the user name and password carried in the
 * event, which the sender fills in from its distribution task.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.distribute.AddDistributeServiceEvent;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.sr.auth.user.UserLoginManager;
import com.fensalor.esb.sr.event.handler.SREventHandler;

public class AddDistributeServiceHandler extends SREventHandler<AddDistributeServiceEvent>{
	@Override
	protected void process(AddDistributeServiceEvent event) throws SRException {
		// Ends the inner login first, so that the publish runs as the event's user. The finally
		// block in handle still calls innerLogout afterwards.
		UserLoginManager.logout();
		SRUserToken token = UserLoginManager.login(event.getUserName(), event.getPassword());
		UserContext.setCurrentUserToken(token);
		ServiceManager serviceManager = CommInvoker.getLocalService(ServiceManager.class);
		serviceManager.publishService(event.getServiceDescription(), event.getWsdlInfo());
	}

}
