package com.fensalor.esb.base.resource.cdc;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * CDC配置的管理接口。
 * 
 */
@ImplClass(className = "com.fensalor.esb.config.cdc.manager.CDCConfigManager", aopListenerClass = ESBAopListener.class)
public interface ICDCConfigManager {

    /**
     * 删除某个id的CDCInfo的配置。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    public boolean deleteById(String id) throws ESBException;

    /**
     * 删除某个类别的CDC配置信息。
     * 
     * @param categoryInfo
     * @return
     * @throws ESBException
     */
    public boolean deleteWholeCategory(CategoryInfo categoryInfo) throws ESBException;

    /**
     * 更新CDC配置。
     *
     * @param categoryInfo
     * @param cdcInfo
     * @throws ESBException
     */
    public void update(CategoryInfo categoryInfo, CDCInfo cdcInfo) throws ESBException;

    /**
     * 根据{@link CDCInfo}的内容创建CDC配置。
     * 
     * @param categoryInfo
     * @param cdcInfo
     * @return
     * @throws ESBException
     */
    public boolean create(CategoryInfo categoryInfo, CDCInfo cdcInfo) throws ESBException;

    /**
     * 部署CDC配置。
     * 
     * @param cdcId
     * @return
     * @throws ESBException
     */
    public String deploy(String cdcId) throws ESBException;

    /**
     * 取消部署CDC配置。
     * 
     * @param cdcId
     * @return
     * @throws ESBException
     */
    public String undeploy(String cdcId) throws ESBException;

    /**
     * 重置CDC配置。
     * 
     * @param cdcId
     * @return
     * @throws ESBException
     */
    public String reset(String cdcId) throws ESBException;

    /**
     * Returns one CDC configuration, using the same cdcId that deploy, undeploy and reset take.
     */
    public CDCInfo getCDCInfoById(String cdcId) throws ESBException;

    /**
     * Takes the whole CategoryInfo, whereas getCDCInfosByCategoryId below needs only the category
     * id.
     */
    public List<CDCInfo> getCDCInfos(CategoryInfo categoryInfo) throws ESBException;

    /**
     * 判断某个Id的{@link CDCInfo}的配置信息是否存在。
     * 
     * @param id
     * @return
     * @throws ESBException
     */
    public boolean exists(String id) throws ESBException;

    /**
     * 获取某个类别下的{@link CDCInfo}。
     * 
     * @param categoryId
     * @return
     * @throws ESBException
     */
    List<CDCInfo> getCDCInfosByCategoryId(String categoryId) throws ESBException;
}
