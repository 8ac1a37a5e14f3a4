package com.fensalor.esb.base.httpbasic;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.httpbasic.model.UserInfo;

/**
 * A normal return means the credentials were accepted. Rejection is signalled only by throwing
 * ESBException.
 */
public interface HTTPBasicAuthHandler {

    /**
     * 校验http basic校验提取到的用户名密码是否正确
     * 
     * @param userInfo
     *            http basic
     * @throws ESBException
     *             认证失败或者校验中出错
     */
    public void verifyUserInfo(UserInfo userInfo) throws ESBException;

}
