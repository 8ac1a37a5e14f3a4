/*
 * Settings for writing rows from one source into one target database table. They cover the data
 * source, schema, table, primary key text, a SINGLE or OVERALL table policy, an ALL or PART column
 * mode and a PolicyConfig. Alongside these saved settings it carries SQL text, column maps keyed
 * by column name, a column info list and two parameter caches. The column maps have no initializer
 * and stay null until a caller sets them, while the list and caches start empty and are handed out
 * as live objects.
 */
package com.fensalor.esb.base.resource.process.model.tableoutput;

import com.fensalor.esb.base.resource.process.model.common.DBColumnInfo;
import com.fensalor.esb.base.util.sdo.SDOUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="outputConfig")
public class OutputConfig implements Serializable{

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable across rebuilds, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -4153866584551307856L;

	/**
	 * 公共参数
	 */
	private String sourceTable = "";   //源表
	private String dataSource = "";    //目标表数据源
	private String targetSchema = "";  //目标表所在的schema
	private String targetTable = "";   //目标表名
	private String primaryKeys = "";   //主键列,用逗号分隔
	/**
	 * No initializer, so this stays null on a new object and after unmarshalling XML that omits
	 * tablePolicy.
	 */
	private TablePolicy tablePolicy;   //表的执行策略
	/**
	 * Also null until set, like tablePolicy; code reading it must handle null.
	 */
	private OutputColumnType outputColumnType;  //column输出模式

	/**
	 * Column相关配置
	 */
	private PolicyConfig policyConfig;  //输出策略
	
	private String insertSql;
	private String updateSql;
	private String deleteSql;
	
	//标识在使用AutoIncrementKey时是否要循环获取子元素的值
	private boolean fetchAutoIncrementKey;
	private String  autoIncrementKey;
	
	//列映射信息,列表形式存放:[column=val]往往用于全列映射及部分列映射,Overall用于记录表结构时也使用该字段
	private List<DBColumnInfo> columnInfoList = new ArrayList<DBColumnInfo>();   
	
	//各种Map集合
	private LinkedHashMap<String,DBColumnInfo> insertColumnsMap; //记录表可以插入的列及对应的类型、来源于源变量的真实字段名
	/**
	 * LinkedHashMap keeps columns in the order they were put in, so iterating any of these maps
	 * gives a repeatable column order.
	 */
	private LinkedHashMap<String,DBColumnInfo> updateColumnsMap; //记录表可以更新的列及对应的类型、来源于源变量的真实字段名
	private LinkedHashMap<String,DBColumnInfo> updateConditionsMap;
	private LinkedHashMap<String,DBColumnInfo> allColumnsMap;//存放表的所有列，包含不可插、更的列
	
	//对应执行SQL的参数集合的缓存，非表结构变化，不用重新生成,Map中放的集合是在插入、更新操作时使用的参数及其类型，SQL/SET子句/WHERE子句 顺序
	private Map<Integer,LinkedHashMap<String,SDOUtil.SDOVariableType>> insertParametersCache = new HashMap<Integer,LinkedHashMap<String,SDOUtil.SDOVariableType>>();
	/**
	 * Both caches start as empty HashMaps keyed by an Integer chosen by callers; the getters
	 * return them directly, so entries persist on this object between uses.
	 */
	private Map<Integer,LinkedHashMap<String,SDOUtil.SDOVariableType>> updateParametersCache = new HashMap<Integer,LinkedHashMap<String,SDOUtil.SDOVariableType>>();
	
	/**
	 * The field initializers already set these five strings to empty; repeating it here keeps them
	 * non-null for any object built through this constructor.
	 */
	public OutputConfig(){
		this.sourceTable = "";
		this.dataSource = "";
		this.targetSchema = "";
		this.targetTable = "";
		this.primaryKeys = "";
	}

	/**
	 * Calls this() first to get the empty defaults, then overrides only sourceTable; passing null
	 * leaves sourceTable null.
	 */
	public OutputConfig(String sourceTable){
		this();
		this.sourceTable = sourceTable;
	}

	@XmlElement(name = "outputColumnType")
	public OutputColumnType getOutputColumnType() {
		return outputColumnType;
	}

	public void setOutputColumnType(OutputColumnType outputColumnType) {
		this.outputColumnType = outputColumnType;
	}

	@XmlElement(name = "sourceTable")
	public String getSourceTable() {
		return sourceTable;
	}
	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}
	@XmlElement(name = "dataSource")
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	@XmlElement(name = "targetSchema")
	public String getTargetSchema() {
		return targetSchema;
	}
	public void setTargetSchema(String targetSchema) {
		this.targetSchema = targetSchema;
	}
	@XmlElement(name = "targetTable")
	public String getTargetTable() {
		return targetTable;
	}
	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
	@XmlElement(name = "primaryKeys")
	public String getPrimaryKeys() {
		return primaryKeys;
	}
	public void setPrimaryKeys(String primaryKeys) {
		this.primaryKeys = primaryKeys;
	}
	@XmlElement(name = "tablePolicy")
	public TablePolicy getTablePolicy() {
		return tablePolicy;
	}
	public void setTablePolicy(TablePolicy tablePolicy) {
		this.tablePolicy = tablePolicy;
	}
	@XmlElement(name = "policyConfig")
	public PolicyConfig getPolicyConfig() {
		return policyConfig;
	}
	public void setPolicyConfig(PolicyConfig policyConfig) {
		this.policyConfig = policyConfig;
	}
	/**
	 * Returns null until a map has been set, because the field has no initializer.
	 */
	public LinkedHashMap<String, DBColumnInfo> getInsertColumnsMap() {
		return insertColumnsMap;
	}
	public void setInsertColumnsMap(
			LinkedHashMap<String, DBColumnInfo> insertColumnsMap) {
		this.insertColumnsMap = insertColumnsMap;
	}
	public LinkedHashMap<String, DBColumnInfo> getUpdateColumnsMap() {
		return updateColumnsMap;
	}
	public void setUpdateColumnsMap(
			LinkedHashMap<String, DBColumnInfo> updateColumnsMap) {
		this.updateColumnsMap = updateColumnsMap;
	}
	public LinkedHashMap<String, DBColumnInfo> getUpdateConditionsMap() {
		return updateConditionsMap;
	}
	public void setUpdateConditionsMap(
			LinkedHashMap<String, DBColumnInfo> updateConditionsMap) {
		this.updateConditionsMap = updateConditionsMap;
	}
	public LinkedHashMap<String, DBColumnInfo> getAllColumnsMap() {
		return allColumnsMap;
	}
	public void setAllColumnsMap(LinkedHashMap<String, DBColumnInfo> allColumnsMap) {
		this.allColumnsMap = allColumnsMap;
	}
	/**
	 * Returns the stored map itself, so entries a caller adds stay cached on this object.
	 */
	public Map<Integer, LinkedHashMap<String, SDOUtil.SDOVariableType>> getInsertParametersCache() {
		return insertParametersCache;
	}
	public void setInsertParametersCache(
			Map<Integer, LinkedHashMap<String, SDOUtil.SDOVariableType>> insertParametersCache) {
		this.insertParametersCache = insertParametersCache;
	}
	public Map<Integer, LinkedHashMap<String, SDOUtil.SDOVariableType>> getUpdateParametersCache() {
		return updateParametersCache;
	}
	public void setUpdateParametersCache(
			Map<Integer, LinkedHashMap<String, SDOUtil.SDOVariableType>> updateParametersCache) {
		this.updateParametersCache = updateParametersCache;
	}
	/**
	 * The three SQL strings are null until set; nothing here builds them from the column maps.
	 */
	public String getInsertSql() {
		return insertSql;
	}
	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}
	public String getUpdateSql() {
		return updateSql;
	}
	public void setUpdateSql(String updateSql) {
		this.updateSql = updateSql;
	}

	public String getDeleteSql() {
		return deleteSql;
	}

	public void setDeleteSql(String deleteSql) {
		this.deleteSql = deleteSql;
	}

	/**
	 * Starts as an empty list; the getter returns that list, not a copy.
	 */
	@XmlElement(name = "columnInfoList")
	public List<DBColumnInfo> getColumnInfoList() {
		return columnInfoList;
	}

	public void setColumnInfoList(List<DBColumnInfo> columnInfoList) {
		this.columnInfoList = columnInfoList;
	}

	/**
	 * 表的执行策略
	 * SINGLE:一次执行单条SQL语句
	 * OVERALL:一次执行批量SQL语句
	 */
	public static enum TablePolicy implements Serializable{
		/**
		 * XmlEnumValue ties the XML text to a fixed string, so saved files keep reading as long as
		 * the annotation value stays the same, even if the constant is renamed.
		 */
		@XmlEnumValue("SINGLE")
		SINGLE,
		@XmlEnumValue("OVERALL")
		OVERALL 
	}
	
	/**
	 * column输出模式
	 * ALL:输出所有列
	 * PART:输出部分列
	 */
	public static enum OutputColumnType implements Serializable{
		/**
		 * Same fixed XML text mapping as TablePolicy, here for ALL and PART.
		 */
		@XmlEnumValue("ALL")
		ALL, @XmlEnumValue("PART")
		PART
	}
	/**
	 * Defaults to false on a new object and when the XML omits fetchAutoIncrementKey.
	 */
	@XmlElement(name = "fetchAutoIncrementKey")
	public boolean isFetchAutoIncrementKey() {
		return fetchAutoIncrementKey;
	}

	public void setFetchAutoIncrementKey(boolean fetchAutoIncrementKey) {
		this.fetchAutoIncrementKey = fetchAutoIncrementKey;
	}

	@XmlElement(name = "autoIncrementKey")
	public String getAutoIncrementKey() {
		return autoIncrementKey;
	}

	public void setAutoIncrementKey(String autoIncrementKey) {
		this.autoIncrementKey = autoIncrementKey;
	}
}
