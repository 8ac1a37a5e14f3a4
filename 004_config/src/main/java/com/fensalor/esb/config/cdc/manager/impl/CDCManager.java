/*
 * Base class for the database-specific CDC managers: it holds the configuration and the JDBC
 * connection they work on and supplies the steps they share. Subclasses call updateCDCStatus as
 * the last step of deploy and undeploy to write the new status back into the CDC's configuration
 * file and log the operation. getColumnNames and getOperationTypes turn table metadata and the
 * chosen operation types into the lists and comma-separated strings the DAOs take.
 */
package com.fensalor.esb.config.cdc.manager.impl;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.datasource.IDataBaseInfoConfigManager;
import com.fensalor.esb.base.resource.datasource.model.ColumnMetadata;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.cdc.manager.CDCManagerHelper;
import com.fensalor.esb.config.cdc.manager.ICDCManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * CDC管理器父类<br>
 */
public abstract class CDCManager implements ICDCManager {

    private static final Logger logger = Logger.getLogger(CDCManager.class.getName());

    protected CDCInfo cdcInfo;
    /**
     * Both subclasses close this connection in a finally block at the end of deploy and undeploy,
     * so an instance serves one such call.
     */
    protected Connection conn;

    public CDCManager(CDCInfo cdcInfo, Connection conn) {
        this.cdcInfo = cdcInfo;
        this.conn = conn;
    }

    /**
     * <b>功能：</b>更新CDC状态，并进行持久化<br>
     * <b>返回：</b>String<br>
     * @param cdcInfo
     * @param status
     * @throws ESBException
     */
    protected String updateCDCStatus(CDCInfo cdcInfo, CDCInfo.CDCStatus status) throws ESBException {
        // Any status other than DEPLOYED is treated as an undeploy for the message and the log
        // entry; the subclasses pass COMMITTED on undeploy.
        boolean isDeployedStatus = status == CDCInfo.CDCStatus.DEPLOYED; // 是否为已部署状态
        String commMsg = isDeployedStatus ? "部署" : "卸载";
        String detailMsg = commMsg + "CDC，id：" + cdcInfo.getId() + "，name：" + cdcInfo.getName();
        // The status is set on the object before it is written, so if marshalling fails the
        // in-memory status has already changed when the exception is thrown.
        cdcInfo.setCdcStatus(status);
        try {
            JAXBUtil.marshToXmlBinding(CDCInfo.class, cdcInfo, CDCManagerHelper.getConfigFileByCdcId(cdcInfo.getId()));
            ESBLogger.log(isDeployedStatus ? OperationType.DEPLOY : OperationType.UNDEPLOY, cdcInfo.getId(),
                    cdcInfo.getName(), ResourceType.CDC, detailMsg);
        } catch (final JAXBException e) {
            String errorMsg = commMsg + "CDC失败：持久化CDC配置文件失败。";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug(errorMsg);
            }
            throw new ESBException(ExceptionCode.CONF_CDC, errorMsg, e);
        }
        // The return value is the enum constant's name, for example "DEPLOYED".
        return status.name();
    }

    /**
     * <b>功能：</b>获取表的列名列表<br>
     * <b>返回：</b>List<String><br>
     * @param dataSourceName
     * @param schemaName
     * @param tableName
     * @throws ESBException
     */
    protected List<String> getColumnNames(String dataSourceName, String schemaName, String tableName)
            throws ESBException {
        List<String> allCols = new ArrayList<String>();
        List<ColumnMetadata> list = CommInvoker.getLocalService(IDataBaseInfoConfigManager.class).getColumns(
                dataSourceName, schemaName, tableName);
        for (ColumnMetadata md : list) {
            allCols.add(md.getColumnName());
        }
        return allCols;
    }

    /**
     * <b>功能：</b>获取操作类型列表<br>
     * @param types
     * @return String
     */
    protected String getOperationTypes(Set<CDCInfo.OperationType> types) {
        // Types are joined with commas in the set's iteration order, with no separator before the
        // first; an empty set gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (CDCInfo.OperationType type : types) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(type.getTypeName());
        }
        return builder.toString();
    }
}
