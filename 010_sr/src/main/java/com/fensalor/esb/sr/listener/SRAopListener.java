/*
 * Wraps each invocation in a transaction. beforeInvoke begins one and refreshes the current user's
 * login token, and afterInvoke must follow to commit on success or roll back otherwise.
 */
package com.fensalor.esb.sr.listener;

import com.fensalor.esb.base.communication.AopListener;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.sr.auth.user.UserLoginManager;
import com.fensalor.server.Config;

import javax.transaction.TransactionManager;

public class SRAopListener implements AopListener{

	//在事务调用之前，创建一个新的事务
	public void beforeInvoke() {
		try{
			TransactionManager transactionManager = Config.getTransactionManager();
			transactionManager.begin();
			
			UserToken currentUserToken = UserContext.getCurrentUserToken();
			// Only a token whose class is exactly SRUserToken is refreshed; subclasses and other
			// token types are skipped.
			if(null != currentUserToken && currentUserToken.getClass() == SRUserToken.class) {
				UserLoginManager.updateToken(((SRUserToken) currentUserToken));
			}

		}catch(Throwable t){
			throw new IllegalStateException(t);
		}
	}

	/**
	 * 如果调用成功，提交事务，否则回滚事务
	 */
	public void afterInvoke(Status status) {
		TransactionManager transactionManager = Config.getTransactionManager();
		try{
			if(AopListener.Status.SUCCESS == status) {
				transactionManager.commit();
			}else{
				transactionManager.rollback();
			}
		}catch(Throwable t){
			// If commit or rollback throws, a second rollback is attempted and its own failure is
			// ignored, so the original error is the one rethrown.
			try {
				transactionManager.rollback();
			} catch (Exception e) {
			}
			throw new IllegalStateException(t);
		}
	}

}
