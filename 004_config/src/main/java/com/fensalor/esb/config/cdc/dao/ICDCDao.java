package com.fensalor.esb.config.cdc.dao;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;

/**
 * 操作数据库数据访问接口
 *
 */
public interface ICDCDao{

	/**
	 * 判断AESB_CDC_SUBSCRIBER表是否存在
	 * @return
	 * @throws ESBException
	 */
	public boolean isExistsAESBSubTable() throws ESBException;

	/**
	 * 创建AESB_CDC_SUBSCRIBER表
	 * 
	 * @throws ESBException 如果执行SQL错误，则抛出ESBException异常
	 */
	public void createAESBSubTable() throws ESBException;

	/**
	 * 删除指定的AESB_CDC_SUBSCRIBER表中相应的源表订阅者
	 * @param cdcItemId 订阅Id
	 * @throws ESBException
	 */
	public void deleteAESBSubTable(String cdcItemId) throws ESBException;


	/**
	 * 判断是否存在源表
	 * 
	 * @param itemInfo CDCItemInfo对象
	 * @return 如果存在，则返回true；否则，返回false
	 * @throws ESBException 执行SQL时出现异常，则抛出ESBException异常
	 */
	public boolean isExistsSourceTableSub(CDCItemInfo itemInfo) throws ESBException;

	/**
	 * 获取已存在的增量表名
	 * 
	 * @param itemInfo CDCItemInfo对象
	 * @return 如果存在增量表，则返回增量表的名称；如果不存在，则返回null
	 * @throws ESBException 执行SQL时出现异常，则抛出ESBException异常
	 */
	public String getExistsChangeTableName(CDCItemInfo itemInfo) throws ESBException;


}
