package com.fensalor.esb.base.resource.certificate;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.certificate.model.CertificateConfigInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * 证书管理接口。
 * 
 */
@ImplClass(className = "com.fensalor.esb.config.certificate.CertificateConfigManager", aopListenerClass = ESBAopListener.class)
public interface ICertificateConfigManager {

    /**
     * 创建证书配置信息及证书内容。
     * 
     * @param categoryInfo
     * @param categoryType
     * @param info
     * @param contentBytes
     * @return
     * @throws ESBException
     */
    public boolean create(CategoryInfo categoryInfo, CategoryType categoryType, CertificateConfigInfo info,
            byte[] contentBytes) throws ESBException;

    /**
     * 更新证书配置信息及证书内容。
     * 
     * @param categoryType
     * @param info
     * @param contentbytes
     * @return
     * @throws ESBException
     */
    public boolean update(CategoryType categoryType, CertificateConfigInfo info, byte[] contentbytes)
            throws ESBException;

    /**
     * 根据类别和证书的类型获取证书配置信息列表。
     * 
     * @param categoryInfo
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public List<CertificateConfigInfo> getCertificateConfigs(CategoryInfo categoryInfo, CategoryType categoryType)
            throws ESBException;

    /**
     * 通过证书类型和证书配置ID获取该证书配置信息。
     * 
     * @param certificateConfigId
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public CertificateConfigInfo getCertificateConfigInfo(String certificateConfigId, CategoryType categoryType)
            throws ESBException;

    /**
     * 根据证书类型和ID获取整个证书的字节内容。
     * 
     * @param certificateConfigId
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public byte[] getCertificateConfigContents(String certificateConfigId, CategoryType categoryType)
            throws ESBException;

    /**
     * 根据某个ID判断配置是否存在。
     * 
     * @param certificateConfigId
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public boolean exists(String certificateConfigId, CategoryType categoryType) throws ESBException;

    /**
     * 删除某个配置。
     * 
     * @param certificateConfigId
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public boolean delete(String certificateConfigId, CategoryType categoryType) throws ESBException;

    /**
     * 在删除某个配置的时候判断是否能够操作。
     * 
     * @param certificateConfigId
     * @param categoryType
     * @param topologyId
     * @return
     * @throws ESBException
     */
    public boolean deleteIfCanAction(String certificateConfigId, CategoryType categoryType, String topologyId)
            throws ESBException;

    /**
     * 删除类别的配置信息。
     * 
     * @param categoryInfo
     * @param categoryType
     * @return
     * @throws ESBException
     */
    public boolean deleteCategory(CategoryInfo categoryInfo, CategoryType categoryType) throws ESBException;
}
