package com.fensalor.esb.base.resource.systemvar;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarRelationModel;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * SystemVar配置管理器
 * 
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.config.systemvar.SystemVarManager",
aopListenerClass = ESBAopListener.class)
public interface ISystemVarManager {
	
	/**
	 * 保存数据
	 * @param model
	 * @throws ESBException
	 */
	public boolean create(SystemVarModel model) throws ESBException;
	
	/**
	 * 保存之前再检测一遍
	 * @param model
	 * @throws ESBException
	 */
	public String beforeModifyCheck(SystemVarModel model) throws ESBException;
	
	/**
	 * 更新数据
	 * @param model
	 * @throws ESBException
	 */
	public boolean modify(SystemVarModel model) throws ESBException;
		
	/**
	 * 变量名是否存在
	 * @param name
	 * @return
	 * @throws ESBException
	 */
	public boolean isNameExist(String name) throws ESBException;
	
	/**
	 *  根据variable的名字    查询变量
	 * @param name
	 * @return
	 * @throws ESBException
	 */
	public SystemVarModel querySystemVarsByName(String name) throws ESBException;
	
	/**
	 * 查询system variables列表，分页显示
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws ESBException
	 */
	public PagingResult<SystemVarModel> listSystemVars(int page,int pageSize) throws ESBException;
	
	/**
	 * 条件查询system variables列表
	 * @param search
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws ESBException
	 */
	public PagingResult<SystemVarModel> querySystemVars(SystemVarModel search,int page,int pageSize) throws ESBException;
	
	/**
	 * 根据varID 删除systemvar
	 * @param varID
	 * @return
	 * @throws ESBException
	 */
	public boolean deleteSystemVar(String varID) throws ESBException;
		
	/**
	 * 保存processdefinition与var的关系 
	 * @param prds
	 * @throws ESBException
	 */
	public void saveRelation(SystemVarProcessRelationModel prds) throws ESBException;
	
	/**
	 * 根据流程定义id删除流程定义和variable的relation
	 * @param processId
	 * @throws ESBException
	 */
	public boolean deleteRelation(String processId)throws ESBException;
	
	
	/**
	 * 保存或者更新前 检测VAR是否被定时器使用   
	 * @param relation
	 * @throws ESBException
	 */
	public void checkRelation(SystemVarProcessRelationModel relation) throws ESBException;
		
	/**
	 * 获取所有systemvar
	 * @return
	 * @throws ESBException
	 */
	public List<SystemVarModel> getAllSystemVar() throws ESBException;
	
	/**
	 * 根据流程ID 查询variable列表
	 * @param processID
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws ESBException
	 */
	public PagingResult<SystemVarRelationModel> queryRelationByName (String 
			processID,int page,int pageSize)throws ESBException;
	
	/**
	 * 查询systemVar与activity的关联
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws ESBException
	 */
	public PagingResult<SystemVarRelationModel> getVarActivityList(int page,int pageSize) 
			throws ESBException;
	
	
	/**
	 * 根据条件查询systemVar与activity的关联
	 * @param systemVarRelationModel
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws ESBException
	 */
	public PagingResult<SystemVarRelationModel> queryVarActivityList(SystemVarRelationModel 
			systemVarRelationModel,int page,int pageSize) throws ESBException;
}
