/*
 * Wraps each event's processing in an inner login session: handle logs in, calls the subclass's
 * process, turns an SRException into an ESBException with code SR, and logs out even when
 * processing fails.
 */
package com.fensalor.esb.sr.event.handler;

import com.fensalor.esb.base.communication.event.EventHandler;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.sr.auth.user.UserLoginManager;

public abstract class SREventHandler<T> extends EventHandler<T>{
	protected void handle(T event) throws ESBException {
		UserLoginManager.innerLogin();
		try {
			process(event);
		} catch (SRException e) {
			throw new ESBException(ExceptionCode.SR, e);
		} finally {
			UserLoginManager.innerLogout();
		}
	}
	protected abstract void process(T event) throws SRException;
}
