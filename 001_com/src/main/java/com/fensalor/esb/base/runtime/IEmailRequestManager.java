/*
 * Declares one check that takes SMTP settings and reports whether a connection to that server
 * succeeds, raising ESBException when it cannot.
 */
package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

/**
 * Ties the interface to its runtime implementation only through a class-name string.
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.EmailRequestManager")
public interface IEmailRequestManager {

	 /**
     * 测试smtp 与ssl 是否连接成功
     *
     * @param smtpInfo
	 * @throws ESBException 
     */
	public boolean  isConnectSuccess(SMTPInfo smtpInfo) throws ESBException ;
}
