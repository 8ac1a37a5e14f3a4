/*
 * Declares a JAX-WS web service contract that returns all service resource infos, or only those of
 * one type passed as resType.
 */
package com.fensalor.esb.base.ws.service.resource;

import com.fensalor.esb.base.resource.sync.OpResourceInfo;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IResourceService {
    /**
     * 获取所有的服务资源信息
     */
    List<OpResourceInfo> getAllResources();

    /**
     * 根据指定的资源类型获取服务资源信息
     */
    List<OpResourceInfo> getResourcesByType(@WebParam(name="resType") String resType);
}
