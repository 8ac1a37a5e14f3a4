package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.ColumnMetadata;
import com.fensalor.esb.base.resource.datasource.model.TableMetaData;
import com.fensalor.esb.base.resource.process.model.common.TableInputConfig;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * 数据库元数据信息的管理接口。
 *
 */
@ImplClass(className = "com.fensalor.esb.config.datasource.DataBaseInfoConfigManager", aopListenerClass = ESBAopListener.class)
public interface IDataBaseInfoConfigManager {

    /**
     * 获取存储过程的名称。
     * 
     * @param dataSourceId
     * @param schema
     * @return
     * @throws ESBException
     */
    public List<String> getProcedures(String dataSourceId, String schema) throws ESBException;

    /**
     * 获取procedure的参数信息。
     * 
     * @param dataSourceId
     * @param schema
     * @param procedureName
     * @return
     * @throws ESBException
     */
    public List<ColumnMetadata> getProcedureColumns(String dataSourceId, String schema, String procedureName)
            throws ESBException;

    /**
     * 获取触发器。
     * 
     * @param dataSourceId
     * @return
     * @throws ESBException
     */
    public List<String> getTriggers(String dataSourceId) throws ESBException;

    /**
     * 获取所有的表。
     * 
     * @param dataSourceId
     * @param schema
     * @return
     * @throws ESBException
     */
    public List<String> getTables(String dataSourceId, String schema) throws ESBException;

    /**
     * 获取SEQUENCE。
     * 
     * @param dataSourceId
     * @param schema
     * @return
     * @throws ESBException
     */
    public List<String> getSequences(String dataSourceId, String schema) throws ESBException;

    /**
     * 获取某个模式下面所有的表和视图。
     * 
     * @param dataSourceId
     * @param schema
     * @return
     * @throws ESBException
     */
    public List<String> getTablesAndViews(String dataSourceId, String schema) throws ESBException;

    /**
     * 获取某个表的所有列。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public List<ColumnMetadata> getColumns(String dataSourceId, String schema, String tableName) throws ESBException;

    /**
     * 获取所有的模式。
     * 
     * @param dataSourceId
     * @return
     * @throws ESBException
     */
    public List<String> getSchemas(String dataSourceId) throws ESBException;

    /**
     * 获取一个表的主键列。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public List<String> getPKColumnNames(String dataSourceId, String schema, String tableName) throws ESBException;

    /**
     * 获取依赖表。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public List<String> getDependTableNames(String dataSourceId, String schema, String tableName) throws ESBException;

    /**
     * 获取关联表
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public List<String> getReferencedTableNames(String dataSourceId, String schema, String tableName)
            throws ESBException;

    /**
     * 获取一个表的基本信息。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public TableMetaData getTableInfo(String dataSourceId, String schema, String tableName) throws ESBException;

    /**
     * 生成某个表的XSD。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @param nameSpace
     * @param recursive
     * @param withBo
     * @return
     * @throws ESBException
     */
    public String generateXSD(String dataSourceId, String schema, String tableName, String nameSpace, boolean recursive,
            boolean withBo) throws ESBException;

    /**
     * 批量生成多表查询节点输入XSD
     * 
     * @param tableInputConfigs
     * @param dataSourceId
     * @param nameSpace
     * @param withBo
     * @return
     * @throws ESBException
     */
    public String generateTableInputXSD(List<TableInputConfig> tableInputConfigs, String dataSourceId,
            String nameSpace, boolean withBo) throws ESBException;

    /**
     * 生成存储过程触发器输入的XSD
     * 
     * @param dataSourceId
     * @param schema
     * @param triggerName
     * @param withBo
     * @return
     * @throws ESBException
     */
    public String generateTriggerInputXSD(String dataSourceId, String schema, String triggerName, boolean withBo)
            throws ESBException;

    /**
     * 生成CDC Job的输入xsd。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @param withBo
     * @return
     * @throws ESBException
     */
    public String generateCDCInputXSD(String dataSourceId, String schema, String tableName, boolean withBo)
            throws ESBException;

    /**
     * 测试执行某段SQL。
     * 
     * @param dataSourceId
     * @param schema
     * @param sql
     * @return
     * @throws ESBException
     */
    public String testExecuteSql(String dataSourceId, String schema, String sql) throws ESBException;

    /**
     * 是否存在某个表。
     * 
     * @param dataSourceId
     * @param schema
     * @param tableName
     * @return
     * @throws ESBException
     */
    public boolean hasTable(String dataSourceId, String schema, String tableName) throws ESBException;

    /**
     * 是否存在某个过程。
     * 
     * @param dataSourceId
     * @param schema
     * @param name
     * @return
     * @throws ESBException
     */
    public boolean hasProcess(String dataSourceId, String schema, String name) throws ESBException;

    /**
     * 根据SQL语句生成XSD文档。
     * 
     * @param dataSourceId
     * @param schema
     * @param sql
     * @param withBo
     * @return
     * @throws ESBException
     */
    public String generateFlashbackInputXSD(String dataSourceId, String schema, String sql, boolean withBo)
            throws ESBException;

    /**
     * 获取一个自定义SQL语句的字段的名称。
     * 
     * @param dataSourceId
     * @param sql
     * @return
     * @throws ESBException
     */
    public List<String> getFieldsNameBySQL(String dataSourceId, String sql) throws ESBException;

    /**
     * 从SQl语句中获取表名。
     * 
     * @param dataSourceId
     * @param schema
     * @param sql
     * @return
     * @throws ESBException
     */
    public String getTableNameFromSQL(String dataSourceId, String schema, String sql) throws ESBException;
}
