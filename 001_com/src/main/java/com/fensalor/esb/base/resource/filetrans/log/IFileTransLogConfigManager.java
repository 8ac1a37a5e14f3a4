package com.fensalor.esb.base.resource.filetrans.log;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.constant.MQFileTransConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.filetrans.log.model.EDAFileTransport;
import com.fensalor.esb.base.resource.filetrans.log.model.FileTransStatisticInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;

/**
 * The implementation is named by a string, so the compiler will not catch a rename of that class.
 * Unlike IFileTransConfigManager, no aopListenerClass is given. The count methods take the same
 * filters as the paged methods. Pass identical filter values when pairing a count with its pages.
 */
@ImplClass(className = "com.fensalor.esb.config.filetrans.log.FileTransLogConfigManager")
public interface IFileTransLogConfigManager {
    
	/**
	 * 返回总数
	 * 
	 * @param status
	 * @param filePoolId
	 * @param fileName
	 * @param destination
	 * @param startTime
	 * @param endTime
	 * @throws ESBException
	 */
	public long getAMQFileTransLogInfoCounts(MQFileTransConstant.AMQTransFileStatus status, String filePoolId, String fileName, String destination, Timestamp startTime, Timestamp endTime) throws ESBException;

	/**
	 * 返回分页结果
	 * 
	 * @param status
	 * @param filePoolId
	 * @param fileName
	 * @param destination
	 * @param pageNo
	 * @param pageSize
	 * @param startTime
	 * @param endTime
	 * @throws ESBException
	 */
	public PagingResult<EDAFileTransport> getAMQFileTransLogInfo(MQFileTransConstant.AMQTransFileStatus status, String filePoolId, String fileName, String destination, int pageNo, int pageSize, Timestamp startTime, Timestamp endTime) throws ESBException;

	/**
	 * 获取文件传输统计信息数量
	 * 
	 * @param filePoolName
	 * @return 数量
	 * @throws ESBException
	 */
	public long getAMQFileTransStatisticInfoCounts(String filePoolName) throws ESBException;

	/**
	 * 返回分页结果
	 * 
	 * @param filePoolName
	 * @param pageNo
	 * @param pageSize
	 * @return 获取文件传输统计信息
	 * @throws ESBException
	 */
	public PagingResult<FileTransStatisticInfo> getAMQFileTransStatisticInfo(String filePoolName, int pageNo, int pageSize) throws ESBException;
}
