/*
 * Declares the operations for managing flashback configurations: create, update and delete them
 * within a category, deploy and undeploy them, start and stop their jobs, and look them up by id
 * or by category. The @ImplClass annotation names the implementing class and an AOP listener class
 * for this interface.
 */
package com.fensalor.esb.base.resource.flashback;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.flashback.FlashbackConfigManager", aopListenerClass = ESBAopListener.class)
public interface IFlashbackConfigManager {

    public boolean create(CategoryInfo parent, FlashbackInfo info) throws ESBException;

    @MethodDescription(value = "delete1")
    public boolean delete(String id) throws ESBException;
    
    @MethodDescription(value = "delete2")
    public boolean delete(CategoryInfo parent, String id) throws ESBException;
    
    public boolean update(CategoryInfo parent, FlashbackInfo info) throws ESBException;
    
    public boolean deleteCategory(CategoryInfo parent) throws ESBException;

    public String deploy(String id) throws ESBException;

    public String undeploy(String id) throws ESBException;

    @MethodDescription(value = "startJob1")
    public String startJob(String flashbackId) throws ESBException;
    
    @MethodDescription(value = "startJob2")
    public String startJob(String flashbackId, boolean isReDeploy) throws ESBException;

    public String stopJob(String flashbackId) throws ESBException;

    public FlashbackInfo getFlashbackInfo(String id) throws ESBException;

    public List<FlashbackInfo> getFlashbackInfos(CategoryInfo categoryInfo) throws ESBException;

    public List<FlashbackInfo> getFlashbackInfosById(String id) throws ESBException;

    public boolean exists(String id) throws ESBException;

}
