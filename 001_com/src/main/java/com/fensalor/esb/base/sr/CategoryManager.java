package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.category.SRCategory;

import java.util.List;

/**
 * 服务分类；
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.category.CategoryManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface CategoryManager {

    /**
     * 向SR中添加一个分类；
     * 
     * @param category
     * @throws SRException
     */
    public void addCategory(SRCategory category) throws SRException;

    /**
     * 更新SRCategory
     * 
     * @param category
     * @throws SRException
     */
    public void updateCategory(SRCategory category) throws SRException;

    /**
     * SR移除指定的category
     * 
     * @param categoryId
     * @throws SRException
     */
    public void removeCategory(String categoryId) throws SRException;

    /**
     * 移除指定节点及其所有子节点；
     * 
     * @param categoryId
     * 
     * @throws SRException
     */
    public void removeCategoryAndChild(String categoryId) throws SRException;

    /**
     * 获取指定SRCategory
     * 
     * @param categoryId
     * @return
     * @throws SRException
     */
    public SRCategory getCategory(String categoryId) throws SRException;

    /**
     * 列出所有的根目录的SRCategory节点；
     * 
     * @return
     * @throws SRException
     */
    public List<SRCategory> getRootCategories() throws SRException;

    /**
     * 列出categoryId的所有子节点信息；
     * 
     * @param categoryId
     * @return
     * @throws SRException
     */
    public List<SRCategory> getChildren(String categoryId) throws SRException;

    /**
     * 列出serviceId的所有的分类信息；
     * 
     * @param serviceId
     * @return
     * @throws SRException
     */
    public List<SRCategory> getServiceCategories(String serviceId) throws SRException;

    /**
     * 根据分类ID，获取全路径信息如：config/test/tes;
     * 
     * @param categoryId
     * @return
     * @throws SRException
     */
    public String getFullPathById(String categoryId) throws SRException;
}
