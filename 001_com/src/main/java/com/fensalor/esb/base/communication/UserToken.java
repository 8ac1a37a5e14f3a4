package com.fensalor.esb.base.communication;

import java.io.Serializable;

/**
 * 用户标识
 */
public interface UserToken extends Serializable {

}
