/*
 * Marshals under JAXB as an empty userNameTokenInfo element and serializes with no fields, since
 * the class declares none besides its version id.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 用户名称令牌配置（WSSOutputConfig的一部分）。调用方目前不读写它的任何属性，因此这里不定义属性。
 */
@XmlRootElement(name = "userNameTokenInfo")
public class UserNameTokenInfo implements Serializable {

    private static final long serialVersionUID = 5024879131662207315L;
}
