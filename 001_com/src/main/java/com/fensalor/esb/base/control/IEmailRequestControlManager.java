/*
 * Declares one check that takes SMTP settings as an SMTPInfo and returns a boolean connection
 * result, or throws ESBException.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

@ImplClass(className = "com.fensalor.esb.control.manager.EmailRequestControlManager", aopListenerClass = ESBAopListener.class)
public interface IEmailRequestControlManager {
    boolean isConnectSuccess(SMTPInfo email) throws ESBException;
}
