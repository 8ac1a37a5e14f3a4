/*
 * Reports whether a connection described by SMTPInfo succeeds by asking the shared
 * ControlManagerInner singleton, and returns its answer or exception unchanged.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.control.IEmailRequestControlManager;
import com.fensalor.esb.base.exception.ESBException;

public class EmailRequestControlManager implements IEmailRequestControlManager {
    ControlManagerInner managerInner = ControlManagerInner.INSTANCE;	
	public boolean isConnectSuccess(SMTPInfo smtpInfo) throws ESBException {
		return managerInner.isEmailConnectSuccess(smtpInfo);
	}
	
}
