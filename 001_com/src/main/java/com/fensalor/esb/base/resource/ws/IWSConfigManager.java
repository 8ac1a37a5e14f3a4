package com.fensalor.esb.base.resource.ws;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.db.SQLResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;
import java.util.Map;

@ImplClass(className = "com.fensalor.esb.config.ws.WSConfigManager", aopListenerClass = ESBAopListener.class)
public interface IWSConfigManager {
    /**
     * Create a new web service resource
     * @param wsInfo WSCommInfo object
     * @param categoryInfo CategoryInfo object
     * @param originalWsdl original wsdl
     * @param deployed is deployed when create
     * @param fileMap the file information map, the key must be file name with full path
     * @exception ESBException
     *              thrown if create failed
     */
    public void create(WSCommInfo wsInfo, CategoryInfo categoryInfo,
                       String originalWsdl, boolean deployed, Map<String,String> fileMap) throws ESBException;

    /**
     * Update a web service resource
     * @param wsInfo WSCommInfo object
     * @param deployed is deployed when update
     * @param originalWsdl original wsdl
     * @param forceUpdate
     * @param fileMap
     * @exception ESBException
     *              thrown if update failed
     */
    public void update(WSCommInfo wsInfo, boolean deployed,
                       String originalWsdl, boolean forceUpdate, Map<String,String> fileMap) throws ESBException;

    /**
     * Get history information about given web service resource
     * @param wsId web service resource id
     * @exception ESBException
     *              thrown if get history failed
     */
    public List<ResourceInfo> getHistoryInfos(String wsId) throws ESBException;

    /**
     * Get all resourceInfo by categoryInfo,
     * @param parent parent category
     */
    public List<ResourceInfo> getResourceInfos(CategoryInfo parent) throws ESBException;

    /**
     * Get web serivce resource given by id and category
     * @param category web service resource category
     * @param id  web service resource id
     * @return resourceInfo object
     * @exception ESBException
     *             thrown exception if get failed
     */
    public ResourceInfo getResourceInfo(CategoryInfo category, String id) throws ESBException;

    /**
     * Get current information about given web service resource
     * @param wsId web service resource id
     * @return wsCommInfo object
     * @exception ESBException
     *              thrown if get current info failed
      */
    @MethodDescription("wsId")
    public WSCommInfo getInfo(String wsId) throws ESBException;


    /**
     * Get state information about given web service resource
     * @param wsId web service resource id
     * @return wsStateInfo object
     * @exception ESBException
     *             throw exception if get state info failed
     */
    public WSStateInfo getWSStateInfo(String wsId) throws ESBException;

    /**
     * Get all the state information of web service
     * @return a Map object which key is the web service resource id, value is WSStateInfo object
     * @exception ESBException
     *             throw exception if get state info failed
     */
    public Map<String, WSStateInfo> getAllWSStateInfoMap() throws ESBException ;


    /**
     * Set the register state of web service resource
     * @param wsId web service resource id
     * @param registerState the register state
     * @exception ESBException
     *             throw exception if set register state failed
     */
    public void updateWSRegisterState(String wsId, WSStateInfo.RegisterState registerState) throws ESBException;

    /**
     * Set the WSDL content MD5 code of web service resource
     * @param wsId web service resource id
     * @param md5Code the MD5 code
     * @exception ESBException
     *             throw exception if set MD5 code failed
     */
    public void updateWSDLMD5Code(String wsId, byte[] md5Code) throws ESBException;

    /**
     * Get the infos of web services by category
     * @param categoryId web service resource category id
     * @return List<WSCommInfo>
      */
    public List<WSCommInfo> getInfosByCategory(String categoryId);

    /**
     * Get the info of a given wsId and version
     * @param wsId web service resource id
     * @param version web service version
     * @return WSCommInfo object.
     * @exception ESBException
     *             thrown if get info failed
     */
    @MethodDescription("wsIdAndVersion")
    public WSCommInfo getInfo(String wsId, int version) throws ESBException;

    /**
     * True if the WebService is already existing
     * @param wsId web service resource id
     * @return boolean
     * @exception ESBException
     *             throw exception if the check failed
     */
    public boolean exists(String wsId) throws ESBException;

    /**
     * Delete the WebService information with given wsId
     * @param wsId web service resource id
     * @exception ESBException
     *             throw exception if delete failed
     */
    public void delete(String wsId) throws ESBException;

    /**
     * Delete all WebService information with given categoryId
     * @param categoryInfo Category information
     * @exception ESBException
     *             throw exception if delete failed
     */
    public void deleteCategory(CategoryInfo categoryInfo) throws ESBException;

    /**
     * Get all the infos of web services
     * @return List<WSCommInfo>
     * @exception ESBException
     *              thrown if get info failed
     */
    public List<WSCommInfo> getAllInfos() throws ESBException;

    /**
     * Execute the given sql command in the ESB configuration database, return the result of the execution.
     * @param sql the given sql
     * @return SQLResult, the result of the operation
     */
    public SQLResult executeSQL(String sql, String dbType, Map<String,String> params) throws ESBException;

}
