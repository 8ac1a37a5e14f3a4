package com.fensalor.esb.config.cdc.dao.mssql;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.config.cdc.dao.ICDCDao;

import java.util.Map;

/**
 * MSSQL 数据访问接口
 *
 */
public interface IMSSQLCdcDao extends ICDCDao {
 

	/**
	 * 判断是否启用数据库
	 * @return true:启用数据库,false:未启用数据库
	 * @throws ESBException
	 */
	public Boolean isEnabledDB() throws ESBException;
	
	/**
	 * 启用数据库
	 * 
	 * @param cdcInfo CDCInfo对象
	 * @throws ESBException
	 */
	public void enableDB(CDCInfo cdcInfo) throws ESBException;
	
	/**
	 * 禁用数据库
	 * 
	 * @throws ESBException
	 */
	public void disableDB() throws ESBException;

	/**
	 * 判断是否启用表
	 * @return true:启用表,false:未启用表
	 * @throws ESBException
	 */
	public boolean isEnabledTable(String sourceTable) throws ESBException;
	
	/**
	 * 判断captureInstance是否存在
	 * @param captureInstance
	 * @return
	 * @throws ESBException
	 */
	public boolean isExistsCaptureInstance(String captureInstance)throws ESBException;
	
	/**
	 * 启用数据库表
	 * 
	 * @param itemInfo CDCItemInfo对象
	 * @param changeTableName 增量表名称
	 * @throws ESBException
	 */
	public void enableTable(CDCItemInfo itemInfo, String changeTableName) throws ESBException;
	
	/**
	 * 禁用数据库表
	 * 
	 * @param itemInfo CDCItemInfo对象
	 * @throws ESBException
	 */
	public void disableTable(CDCItemInfo itemInfo) throws ESBException;

	/**
	 * 获取cdc_[changetable]_CT数据表中的起始lsn,seqval号
	 * 
	 * @return
	 */
	public Map<String, Object> getStartLsnAndSeqVal(String changeTable) throws ESBException;

	/**
	 * 插入订阅表记录
	 * 
	 * @param itemInfo CDCItemInfo对象
	 * @param changeTableName 增量表名称
	 * @param lsnLen 变化序列号
	 * @throws ESBException
	 */
	public void insertAESBSubTable(CDCItemInfo itemInfo, String changeTableName, String captureInstance, Long lsnLen, Long seqLen) throws ESBException;

	
}
