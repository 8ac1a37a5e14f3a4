/*
 * Stores, queries and cross-checks the bus's system variables in the ESB_VAR_SYSTEM table and
 * their process/activity references in ESB_VAR_RELATION, over JDBC. Queries are built as SQL text
 * plus an ordered parameter list, handed through a small map, then wrapped into database-specific
 * paging SQL and a separate count query, and the two results are joined into a PagingResult.
 * Saving a process's references needs checkRelation to resolve each variable name to its VAR_ID
 * first, because createSystemVarRelation inserts the IDs that step writes into the models. Every
 * SQLException is logged only at debug level and then rethrown wrapped in an ESBException with the
 * SYSTEM_VAR code.
 */
package com.fensalor.esb.config.systemvar;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.control.IProcessControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.systemvar.ISystemVarManager;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarActivityRelationModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarProcessRelationModel;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarRelationModel;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**系统变量管理类
 * 
 *
 */
public class SystemVarManager implements ISystemVarManager{
	
	/**
	 * logger instance used to write log.
	 */
	private static final Logger logger = Logger.getLogger(SystemVarManager.class.getName());
	
	/**
	 * 系统变量总数
	 */
	private static String COUNTS = "COUNTS";
	
	/**
	 * Key under which the generate*SelectSql methods put the unpaged SQL text; callers read it
	 * back with the same key and cast it to String.
	 */
	private static String SELECT_SQL_KEY = "selectSql";

	/**
	 * Key for the ordered bind-value list matching the '?' placeholders of the SQL stored under
	 * SELECT_SQL_KEY.
	 */
	private static String PARAMETERS_KEY = "parameters";
	
	/**
	 * 修改系统变量前检查引用该系统变量的流程是否已启动
	 * @param model 系统变量模型
	 * @return 返回引用该系统变量且已启动的流程ID，以分号隔开，如果没有，则返回null
	 * @throws ESBException
	 */
	public String beforeModifyCheck(SystemVarModel model) throws ESBException {
		// Binds the one '?' in the relation query below; it is an exact name match, so case
		// matters here, unlike the LIKE filters elsewhere.
		List<Object> nameParameters = new ArrayList<Object>();
		nameParameters.add(model.getVarName());
		DBType dbtype = DataSourceUtil.getSysDBType();
		// isParsePage is false, so the parameter is bound directly by position rather than through
		// the paging binder.
		List<SystemVarRelationModel> infos = getSystemVarRelationModelByName("SELECT DISTINCT S.VAR_NAME,P_ID,P_NAME FROM  ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID WHERE S.VAR_NAME=?", dbtype, nameParameters, false);
		// Stays null when no referencing process is running, which is the "nothing started" signal
		// to the caller.
		String idList = null;
		for(SystemVarRelationModel systemVarRelationModel : infos){
			IProcessControlManager manager;
			try {
				// The process manager is looked up again for each relation row; an IOException
				// from that lookup aborts the whole check as an ESBException.
				manager = InterfaceManager.getDefault().getControlCenter().getProcessManager();
			} catch (IOException e1) {
				throw new ESBException(ExceptionCode.SYSTEM_VAR, e1);
			}
			// Only started processes are collected; stopped ones that still reference the variable
			// are ignored.
			boolean state = manager.isProcessStarted(systemVarRelationModel.getProcessID());
			if(state){
				if(idList==null){
					idList = systemVarRelationModel.getProcessID();
				}else{
					// Builds a semicolon-separated list without a trailing separator, e.g. running
					// processes p1 then p2 give "p1;p2".
					idList = idList + ";" + systemVarRelationModel.getProcessID();
				}
			}
		}
		return idList;
	}
	
	/**
	 * 更新系统变量
	 * @param model 系统变量模型
	 * @return 更新成功，返回true
	 * @throws ESBException
	 */
	public boolean modify(SystemVarModel model) throws ESBException {
		// The row to update is located by name, and its VAR_ID, not the model's, becomes the WHERE
		// key; no matching name means false with nothing written.
		SystemVarModel systemVarModel = SystemVarSQLHelper.getSystemVarByName(model.getVarName());
		if(systemVarModel==null){
			return false;
		}
		List<Object> parameters = new ArrayList<Object>();
		// Order must match the placeholders: name, value, description, modify time, then the ID.
		// Because the row was found by this same name, VAR_NAME is rewritten with its current
		// value.
		parameters.add(model.getVarName());
		parameters.add(model.getVarValue());
		parameters.add(model.getVarDesc());
		// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff] form and throws
		// IllegalArgumentException otherwise, so SYSTEM_TIME_FORMAT has to yield that shape.
		parameters.add(Timestamp.valueOf(SystemVarSQLHelper.getCurrentSystemTime(SystemVarSQLHelper.SYSTEM_TIME_FORMAT)));
		parameters.add(systemVarModel.getVarId());
		try {
			int count = SystemVarSQLHelper.executeUpdateSQL("UPDATE ESB_VAR_SYSTEM set VAR_NAME=?,VAR_VALUE=?,VAR_DESC=?,MODIFY_TIME=? where VAR_ID=?", parameters.toArray(new Object[0]));
			// Zero affected rows (for example the row vanished after the lookup) falls through to
			// the error log and a false return instead of an exception.
			if (count>0){
				logger.debug("更新系统变量成功："+model.getVarName());
				return true;
			}
		}catch(SQLException e){
			if (logger.isLoggable(Level2.DEBUG)){
				// The failure and its stack trace are logged only when debug is enabled; the
				// wrapped exception below is thrown either way.
				logger.error("更新系统变量失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR,"系统变量更新失败！", e);
		}
		//系统变量更新失败
		logger.error("更新系统变量失败："+model.getVarName());
		return false;
	}

	/**
	 * 创建系统变量
	 * @param model 系统变量模型
	 * @return 创建成功，返回true
	 * @throws ESBException
	 */
	public boolean create(SystemVarModel model) throws ESBException {
		//系统变量已经存在
		if (isNameExist(model.getVarName())){
			// A duplicate name is an exception, not a false return; false is kept for an insert
			// that reports zero rows.
			logger.error("创建系统变量失败，系统变量已存在："+model.getVarName());
			throw new ESBException(ExceptionCode.SYSTEM_VAR,"创建系统变量失败，系统变量已存在："+model.getVarName());
		}
		//系统变量不存在，进行创建
		List<Object> parameters = new ArrayList<Object>();
		// A fresh VAR_ID is generated here for every new variable; the five values follow the
		// column order of the INSERT.
		parameters.add(SystemVarSQLHelper.getUUID());
		parameters.add(model.getVarName());
		parameters.add(model.getVarValue());
		parameters.add(model.getVarDesc());
		parameters.add(Timestamp.valueOf(SystemVarSQLHelper.getCurrentSystemTime(SystemVarSQLHelper.SYSTEM_TIME_FORMAT)));
		try {
			int count =  SystemVarSQLHelper.executeUpdateSQL("INSERT INTO ESB_VAR_SYSTEM(VAR_ID,VAR_NAME,VAR_VALUE,VAR_DESC,MODIFY_TIME) VALUES(?,?,?,?,?)", parameters.toArray(new Object[0]));
			if (count>0){
				logger.debug("创建系统变量成功："+model.getVarName());
				return true;
			}
		} catch (SQLException e) {
			if (logger.isLoggable(Level2.DEBUG)){
				logger.error("创建系统变量失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}
		//系统变量创建失败
		logger.error("创建系统变量失败："+model.getVarName());
		return false;
	}

	/**
	 * 通过系统变量名查询系统变量
	 * @param varName
	 * @return 返回系统变量模型SystemVarModel
	 * @throws ESBException
	 */
	public SystemVarModel querySystemVarsByName(String varName) throws ESBException {
		// Returns whatever the helper's name lookup yields; modify and isNameExist treat null from
		// it as "no such variable".
		return SystemVarSQLHelper.getSystemVarByName(varName);
	}


	/**
	 * 判断系统变量是否存在
	 * @param varName
	 * @return 存在，返回true
	 * @throws ESBException
	 */
	public synchronized boolean isNameExist(String varName) throws ESBException{
		// Null or empty names short-circuit to false without touching the database.
		if (StringUtil.isNullOrEmpty(varName)){
			return false;
		}
		SystemVarModel systemVarModel = SystemVarSQLHelper.getSystemVarByName(varName);
		// Existence is judged purely by the name lookup returning a model.
		return systemVarModel!=null;
	}
	
	/**
	 * 查询系统变量信息
	 * @param currentPage 当前页
	 * @param pageSize 分页尺寸
	 * @return 系统变量信息列表
	 * @throws ESBException
	 */
	public PagingResult<SystemVarModel> listSystemVars(int currentPage, int pageSize) throws ESBException{
    	// The database type is needed so the paging wrapper can produce dialect-specific SQL.
    	DBType dbtype = DataSourceUtil.getSysDBType();
    	String sortField = "VAR_NAME";
		// Unfiltered listing sorted by VAR_NAME descending; the LEFT JOIN keeps variables with no
		// references, and DISTINCT over the SYS columns collapses the duplicate rows a variable
		// gets from multiple references.
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType("SELECT DISTINCT SYS.VAR_ID,SYS.VAR_NAME,SYS.VAR_VALUE,SYS.VAR_DESC FROM ESB_VAR_SYSTEM SYS LEFT JOIN ESB_VAR_RELATION RE ON SYS.VAR_ID =RE.VAR_ID", currentPage, pageSize, dbtype, 
		    		SortOrder.DESC, new String[]{sortField});
		// With null parameters no values are bound, so the paging SQL must run without its own
		// bind values here.
		List<SystemVarModel> infos = getSystemVars(parsePageSql, dbtype, null, true);
		// The total is counted over the unpaged query so it reflects all matching variables, not
		// just the current page.
		long count = getCounts("SELECT DISTINCT SYS.VAR_ID,SYS.VAR_NAME,SYS.VAR_VALUE,SYS.VAR_DESC FROM ESB_VAR_SYSTEM SYS LEFT JOIN ESB_VAR_RELATION RE ON SYS.VAR_ID =RE.VAR_ID", null);
    	PagingResult<SystemVarModel> result = new PagingResult<SystemVarModel>();
        result.setResult(infos);
        result.setTotalCount(count);
        return result;
	}
	
	/**
	 * 查询系统变量信息
	 * @param model	系统变量参数模型（变量名、变量值、变量含义、流程id、流程名称）
	 * @param currentPage 当前页
	 * @param pageSize	分页尺寸
	 * @return	系统变量信息列表
	 * @throws ESBException
	 */
	public PagingResult<SystemVarModel> querySystemVars(SystemVarModel model, int currentPage, int pageSize) throws ESBException{
		// A null model yields the unfiltered query with an empty parameter list.
		Map<String,Object> resultMap = generateSystemVarSelectSql(model);
		String sql = (String)resultMap.get(SELECT_SQL_KEY);
		List<Object> parameters = (List<Object>)resultMap.get(PARAMETERS_KEY);
		DBType dbtype = DataSourceUtil.getSysDBType();
    	String sortField = "VAR_NAME";
		// Sorting and paging are applied to the filtered SQL, while getCounts below uses the same
		// filter without paging so the total matches the filter.
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentPage, pageSize, dbtype, 
		    		SortOrder.DESC, new String[]{sortField});
		// The parameters list is never null here, so with a known dbtype it is always bound
		// through setPageSqlStatement.
		List<SystemVarModel> infos = getSystemVars(parsePageSql, dbtype, parameters, true);
		long count = getCounts(sql, parameters);
    	PagingResult<SystemVarModel> result = new PagingResult<SystemVarModel>();
        result.setResult(infos);
        result.setTotalCount(count);
        return result;
	}

	/**
	 * 生成系统变量查询SQL语句
	 * @param model
	 * @return key:生成的sql语句,  value: 过滤条件
	 */
	private Map<String,Object> generateSystemVarSelectSql(SystemVarModel model){
		Map<String,Object> resultMap = new HashMap<String,Object>();
		// Same LEFT JOIN base as listSystemVars so process-ID and process-name filters can reach
		// ESB_VAR_RELATION columns.
		StringBuffer sql = new StringBuffer("SELECT DISTINCT SYS.VAR_ID,SYS.VAR_NAME,SYS.VAR_VALUE,SYS.VAR_DESC FROM ESB_VAR_SYSTEM SYS LEFT JOIN ESB_VAR_RELATION RE ON SYS.VAR_ID =RE.VAR_ID");
		List<Object> parameters = new ArrayList<Object>();
		if (model != null){
			StringBuffer subSql = new StringBuffer();
			// Each non-empty field adds one case-insensitive substring filter; a non-empty
			// parameter list means an earlier filter exists, so " AND" is prepended.
			if (!StringUtil.isNullOrEmpty(model.getVarName())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(SYS.VAR_NAME)"+" LIKE ?");
				// Both sides are upper-cased and wrapped in %, e.g. name "ab" binds "%AB%" and
				// matches "xAbY".
				parameters.add("%"+model.getVarName().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getVarValue())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(SYS.VAR_VALUE)"+" LIKE ?");
				parameters.add("%"+model.getVarValue().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getVarDesc())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(SYS.VAR_DESC)"+" LIKE ?");
				parameters.add("%"+model.getVarDesc().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getQueryPID())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				// A process filter compares against RE.P_ID, which is NULL for unreferenced
				// variables, so those variables drop out once this filter is set.
				subSql.append(" UPPER(RE.P_ID)"+" LIKE ?");
				parameters.add("%"+model.getQueryPID().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getQueryPName())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(RE.P_NAME)"+" LIKE ?");
				parameters.add("%"+model.getQueryPName().toUpperCase()+"%");
			}
			// WHERE is appended only if at least one filter was added; e.g. name "ab" and desc "x"
			// give " WHERE UPPER(SYS.VAR_NAME) LIKE ? AND UPPER(SYS.VAR_DESC) LIKE ?" with
			// ["%AB%","%X%"].
			if (!parameters.isEmpty()){
				sql.append(" WHERE").append(subSql);
			}
		}
		resultMap.put(SELECT_SQL_KEY, sql.toString());
		resultMap.put(PARAMETERS_KEY, parameters);
		return resultMap;
	}
	
	/**
	 * 查询总数目
	 * @param sql
	 * @param parameters 查询参数
	 * @return long	系统变量总记录数目
	 * @throws ESBException
	 */
	private long getCounts(String sql, List<Object> parameters) throws ESBException{
		// The unpaged SQL is turned into a count query; the result is read from the column
		// labelled COUNTS.
		String parseSQL = LoadTemplateSqlConfig.parseCountSQLString(sql);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Uses the system connection directly, whereas the row-fetching methods obtain their
			// connection from the "esb_db" data source definition.
			conn = DataSourceUtil.getSysConnection();
			ps = conn.prepareStatement(parseSQL);
			if(parameters!=null){
				for(int i=0;i<parameters.size();++i){
					// JDBC parameter indexes start at 1, hence i+1.
					ps.setObject(i+1, parameters.get(i));
				}
			}
			rs = ps.executeQuery();
			// An empty result set is reported as zero rather than an error.
			if (!rs.next()){
				return 0;
			}
			return rs.getLong(COUNTS);
		} catch (SQLException e) {
			if(logger.isLoggable(Level2.DEBUG)){
				logger.error("查询系统变量总数失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}finally{
			// rs, ps and conn are handed back to JDBCUtil in reverse order of opening, also on the
			// exception path.
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * 执行查询系统变量
	 * @param sql
	 * @param dbtype	连接器的类型
	 * @param parameters	查询参数
	 * @param isParsePage	是否解析成分页sql
	 * @return 系统变量
	 * @throws ESBException
	 */
	private List<SystemVarModel> getSystemVars(String sql, DBType dbtype, List<Object> parameters, boolean isParsePage) 
			throws ESBException{
		List<SystemVarModel> models = new ArrayList<SystemVarModel>();
		// get the system DataSourceInfo
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
		// The connection is obtained before the try block, so a failure here propagates without
		// reaching the close in finally.
		Connection conn = DataSourceUtil.getConnection(dsInfo);				
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			if(parameters!=null){
				// Paging SQL may carry its own bind positions, so its values go through
				// setPageSqlStatement; plain SQL binds them one by one from index 1.
				if(isParsePage){
					// With a null dbtype and paging requested, no parameters are bound at all.
					if(dbtype!=null){
						LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, parameters.toArray());
					}
				}else{
					for(int i=0;i<parameters.size();++i){
						ps.setObject(i+1, parameters.get(i));
					}
				}
			}
			rs = ps.executeQuery();
			while (rs.next()){
				SystemVarModel model = new SystemVarModel();
				// ResultSet column labels are matched case-insensitively by JDBC, so "var_ID"
				// reads the VAR_ID column.
				model.setVarId(rs.getString("var_ID"));
				model.setVarName(rs.getString("var_Name"));
				model.setVarValue(rs.getString("var_Value"));
				model.setVarDesc(rs.getString("var_Desc"));
				models.add(model);
			}
		} catch (SQLException e) {
			if(logger.isLoggable(Level2.DEBUG)){
				logger.error("查询系统变量信息失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return models;
	}
	/**
	 * 删除系统变量
	 * @param varName
	 * @return 执行成功返回true
	 * @throws ESBException
	 */
	public boolean deleteSystemVar(String varName) throws ESBException{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(varName);
		try{
			// Deletes by exact name only; references in ESB_VAR_RELATION are not touched by this
			// statement.
			int count = SystemVarSQLHelper.executeUpdateSQL("DELETE FROM ESB_VAR_SYSTEM  where VAR_NAME=?", parameters.toArray(new Object[0]));
			// Zero rows deleted means the name was absent and yields false after an error log.
			if (count>0){
				logger.debug("删除系统变量成功："+varName);
				return true;
			}
		}catch(SQLException e){
			if (logger.isLoggable(Level2.DEBUG)){
				logger.error("删除系统变量失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}
		logger.error("删除系统变量失败："+varName);
		return false;
	}

	/**
	 * 分页查询单个系统变量的引用关系
	 * @param varName 系统变量名
	 * @param currentPage 当前页
	 * @param pageSize 分页尺寸
	 * @return 查询系统变量引用信息列表
	 * @throws ESBException
	 */
	public PagingResult<SystemVarRelationModel> queryRelationByName(String varName,
			int currentPage, int pageSize) throws ESBException {
		// An empty or null name produces the unfiltered relation query across all variables.
		Map<String,Object> resultMap = generateRelationByNameSelectSql(varName);
		String sql = (String)resultMap.get(SELECT_SQL_KEY);
		List<Object> parameters = (List<Object>)resultMap.get(PARAMETERS_KEY);
		DBType dbtype = DataSourceUtil.getSysDBType();
    	// Pages by process ID descending, unlike the activity listing, which sorts P_ID ascending.
    	String sortField = "P_ID";
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentPage, pageSize, dbtype, 
		    		SortOrder.DESC, new String[]{sortField});
		List<SystemVarRelationModel> infos = getSystemVarRelationModelByName(parsePageSql, dbtype, parameters, true);
		// Activity names are filled in after paging, one helper lookup per row on the current
		// page.
		setActivityName(infos);
		// Counted over the unpaged relation query with the same parameters.
		long count = getCounts(sql, parameters);
    	PagingResult<SystemVarRelationModel> result = new PagingResult<SystemVarRelationModel>();
        result.setResult(infos);
        result.setTotalCount(count);
        return result;
	}
	
	/**
	 * Enriches each relation row in place with the activity name the helper resolves from variable
	 * name and process ID.
	 */
	private void setActivityName(List<SystemVarRelationModel> infos) throws ESBException{
		for(SystemVarRelationModel model : infos){
			String activityName = SystemVarSQLHelper.getActivityName(model.getVarName(), model.getProcessID());
			model.setActivityName(activityName);
		}
	}

	/**
	 * 执行查询系统变量
	 * @param sql
	 * @param dbtype 连接器的类型
	 * @param parameters 查询参数
	 * @param isParsePage 是否解析成分页sql
	 * @return 系统变量及流程关联信息
	 * @throws ESBException
	 */
	private List<SystemVarRelationModel> getSystemVarRelationModelByName(String sql, DBType dbtype, List<Object> parameters, boolean isParsePage) 
			throws ESBException{
		// Maps only VAR_NAME, P_ID and P_NAME; the activity name is left for setActivityName.
		List<SystemVarRelationModel> models = new ArrayList<SystemVarRelationModel>();
		// get the system DataSourceInfo
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
		Connection conn = DataSourceUtil.getConnection(dsInfo);				
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			if(parameters!=null){
				if(isParsePage){
					if(dbtype!=null){
						// Paged queries bind through the dialect-aware helper; a null dbtype skips
						// binding.
						LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, parameters.toArray());
					}
				}else{
					for(int i=0;i<parameters.size();++i){
						ps.setObject(i+1, parameters.get(i));
					}
				}
			}
			rs = ps.executeQuery();
			while (rs.next()){
				SystemVarRelationModel model = new SystemVarRelationModel();
				// Column labels here must be present in whichever SQL is passed in; both callers
				// select VAR_NAME, P_ID and P_NAME.
				model.setVarName(rs.getString("VAR_NAME"));
				model.setProcessID(rs.getString("P_ID"));
				model.setProcessName(rs.getString("P_Name"));
				models.add(model);
			}
		} catch (SQLException e) {
			if(logger.isLoggable(Level2.DEBUG)){
				logger.error("查询系统变量关联信息失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return models;
	}

	/**
	 * Builds an exact-match filter on VAR_NAME; DISTINCT in the base SQL leaves one row per
	 * variable and process even when several activities share a reference.
	 */
	private Map<String,Object> generateRelationByNameSelectSql(String varName){
		Map<String,Object> resultMap = new HashMap<String,Object>();
		StringBuffer sql = new StringBuffer("SELECT DISTINCT VAR_NAME,P_ID,P_NAME FROM  ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID");
		List<Object> parameters = new ArrayList<Object>();
		StringBuffer subSql = new StringBuffer();
		if (!StringUtil.isNullOrEmpty(varName)){
			if (!parameters.isEmpty()){
	    		subSql.append(" AND");
	    	}
			subSql.append(" VAR_NAME = ?");
			parameters.add(varName);
		}
		// WHERE is added only when a name was given, e.g. "v1" gives " WHERE VAR_NAME = ?" with
		// ["v1"].
		if (!parameters.isEmpty()){
			sql.append(" WHERE").append(subSql);
		}
		resultMap.put(SELECT_SQL_KEY, sql.toString());
		resultMap.put(PARAMETERS_KEY, parameters);
		return resultMap;
	}
	/*
	 * (non-Javadoc)
	 * @see com.fensalor.esb.base.resource.systemvar.ISystemVarManager#saveRelation()
	 */
	@Override
	public void saveRelation(
			SystemVarProcessRelationModel model) throws ESBException {
		//前提：認為model中的關聯关系是全部的
		//检查checkRelation
		this.checkRelation(model);
		//先删除原来的变量引用信息
		//再创建变量引用信息
		this.createSystemVarRelation(model);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fensalor.esb.base.resource.systemvar.ISystemVarManager#checkRelation()
	 */
	@Override
	public void checkRelation(SystemVarProcessRelationModel model)
			throws ESBException {
		//一个流程中的活动有可能不引用任何一个变量
		// prepare the system variables used in this process
		if(model.getRelations().size()==0){
			// A process with no references leaves the model untouched and raises nothing.
			return;
		}
		List<String> notExistSystemVarLs=new ArrayList<String>();//不存在的系统变量ls
		//从数据库中取出所有系统变量
		List<SystemVarModel> systemVarModels=this.getAllSystemVar();
		for(Iterator<SystemVarActivityRelationModel> it=model.getRelations().iterator();it.hasNext();){
			SystemVarActivityRelationModel systemVarActivityRelationModel=it.next();
			//判断每个变量关系中的系统变量是否全部存在于  从数据库取 出的 系统变量 中
			for (SystemVarModel systemVarModel : systemVarModels) {
				// Name matching is case-insensitive, and the first match's ID is written into the
				// relation model for the later insert.
				if(systemVarActivityRelationModel.getVarName().equalsIgnoreCase(systemVarModel.getVarName())){
					systemVarActivityRelationModel.setVarID(systemVarModel.getVarId());
					break;
				}
			}
			//检查到每个变量的变量id，存在就有，不存在就无
			if(systemVarActivityRelationModel.getVarID()==null){//不存在记录
				notExistSystemVarLs.add(systemVarActivityRelationModel.getVarName());
			}
		}
		// All missing names are reported together, e.g. missing "A" and "B" give the message
		// "A;B;不存在!".
		if(notExistSystemVarLs.size()>0){
			String result="";
			for (String errorTemp : notExistSystemVarLs) {
				result+=errorTemp+";";
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, result+"不存在!");
		}
	}

	/**
	 * 创建变量关联信息
	 * @param model
	 * @return
	 * @throws ESBException
	 */
	private boolean createSystemVarRelation(SystemVarProcessRelationModel model) 
			throws ESBException{
		// Existing references of the process are removed first, so the model's relations become
		// its complete reference set.
		deleteRelation(model.getProcessID());
		//数据库记录
		for(SystemVarActivityRelationModel relationModel : model.getRelations()){
			List<Object> parameters = new ArrayList<Object>();
			// Each reference gets its own generated RE_ID; VAR_ID comes from the resolution done
			// in checkRelation.
			parameters.add(SystemVarSQLHelper.getUUID());
			parameters.add(relationModel.getVarID());
			parameters.add(model.getProcessID());
			parameters.add(model.getProcessName());
			parameters.add(relationModel.getActivityName());
			try {
				// Inserts are issued one statement per reference; an error on one stops the loop
				// and raises, after the earlier rows were already written.
				SystemVarSQLHelper.executeUpdateSQL("INSERT INTO ESB_VAR_RELATION(RE_ID,VAR_ID,P_ID,P_NAME,ACTIVITY_NAME) VALUES(?,?,?,?,?)", parameters.toArray(new Object[0]));
			} catch (SQLException e) {
				if (logger.isLoggable(Level2.DEBUG)){
					logger.error("创建系统变量流程信息", e);
				}
				logger.error("创建系统变量流程信息失败："+model.getProcessName());
				throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
			}
		}
		logger.debug("创建系统变量流程信息成功："+model.getProcessName());
		return true;
	}
	
	/**
	 * 获取所有系统变量
	 * @return 系统变量信息列表
	 * @throws ESBException
	 */
	public List<SystemVarModel> getAllSystemVar()
			throws ESBException {
		DBType dbtype = DataSourceUtil.getSysDBType();
		// Unpaged and unfiltered: every variable row is loaded with no parameters bound.
		List<SystemVarModel> systemVarModels=this.getSystemVars("SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_DESC from ESB_VAR_SYSTEM", dbtype, null, false);
		return systemVarModels;
	}

	/**
	 * 删除某流程的所有系统变量引用信息
	 * @param processID
	 * @return boolean
	 * @throws ESBException
	 */
	@Override
	public boolean deleteRelation(String processID) throws ESBException {
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(processID);
		try{
			// Reports true whether or not any rows matched; only an SQLException signals failure.
			SystemVarSQLHelper.executeUpdateSQL("DELETE FROM ESB_VAR_RELATION  WHERE P_ID=?", parameters.toArray(new Object[0]));
			logger.debug("删除系统变量引用关系成功，流程名："+processID);
			return true;
		}catch(SQLException e){
			if (logger.isLoggable(Level2.DEBUG)){
				logger.error("删除系统变量引用关系失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}
	}

	public PagingResult<SystemVarRelationModel> getVarActivityList(
			int currentPage, int pageSize) throws ESBException {
		// The null model makes the query unfiltered.
		return queryVarActivityList(null, currentPage, pageSize);
	}

	public PagingResult<SystemVarRelationModel> queryVarActivityList(
			SystemVarRelationModel model, int currentPage, int pageSize) throws ESBException {
		Map<String,Object> resultMap = generateActivitySelectSql(model);
		String sql = (String)resultMap.get(SELECT_SQL_KEY);
		List<Object> parameters = (List<Object>)resultMap.get(PARAMETERS_KEY);
		DBType dbtype = DataSourceUtil.getSysDBType();
    	String sortField = "P_ID";
		// Unlike the other listings, this one sorts by P_ID ascending.
		String parsePageSql = LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentPage, pageSize, dbtype, 
				SortOrder.ASC, new String[]{sortField});
		// Returns one row per reference with no DISTINCT, so a variable used by three activities
		// appears three times.
		List<SystemVarRelationModel> infos = getActivitySystemVarRelationModel(parsePageSql, dbtype, parameters, true);
		long count = getCounts(sql, parameters);
    	PagingResult<SystemVarRelationModel> result = new PagingResult<SystemVarRelationModel>();
        result.setResult(infos);
        result.setTotalCount(count);
        return result;
	}
	
	/**
	 * 生成系统变量查询SQL语句
	 * @param model
	 * @return key:生成的sql语句,  value: 过滤条件
	 */
	private Map<String,Object> generateActivitySelectSql(SystemVarRelationModel model){
		Map<String,Object> resultMap = new HashMap<String,Object>();
		// INNER JOIN keeps only variables that have at least one reference.
		StringBuffer sql = new StringBuffer("SELECT S.VAR_ID,S.VAR_NAME,S.VAR_VALUE,S.VAR_DESC,R.P_ID,R.P_NAME,R.ACTIVITY_NAME FROM ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID");
		List<Object> parameters = new ArrayList<Object>();
		if (model != null){
			StringBuffer subSql = new StringBuffer();
			if (!StringUtil.isNullOrEmpty(model.getVarName())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				// Filter columns are unqualified here; this relies on each name existing in only
				// one of the two joined tables.
				subSql.append(" UPPER(VAR_NAME)"+" LIKE ?");
				parameters.add("%"+model.getVarName().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getVarValue())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(VAR_VALUE)"+" LIKE ?");
				parameters.add("%"+model.getVarValue().toUpperCase()+"%");
			}
			// Process ID and name filters use the same upper-cased substring match as the variable
			// fields.
			if (!StringUtil.isNullOrEmpty(model.getProcessID())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(P_ID)"+" LIKE ?");
				parameters.add("%"+model.getProcessID().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getProcessName())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(P_NAME)"+" LIKE ?");
				parameters.add("%"+model.getProcessName().toUpperCase()+"%");
			}
			if (!StringUtil.isNullOrEmpty(model.getActivityName())){
				if (!parameters.isEmpty()){
		    		subSql.append(" AND");
		    	}
				subSql.append(" UPPER(ACTIVITY_NAME)"+" LIKE ?");
				parameters.add("%"+model.getActivityName().toUpperCase()+"%");
			}
			// As in the other builders, WHERE appears only when at least one filter contributed a
			// parameter.
			if (!parameters.isEmpty()){
				sql.append(" WHERE").append(subSql);
			}
		}
		resultMap.put(SELECT_SQL_KEY, sql.toString());
		resultMap.put(PARAMETERS_KEY, parameters);
		return resultMap;
	}

	/**
	 * 执行查询系统变量
	 * @param sql
	 * @param dbtype 连接器的类型
	 * @param parameters 查询参数
	 * @param isParsePage 是否解析成分页sql
	 * @return 系统变量及流程关联信息
	 * @throws ESBException
	 */
	private List<SystemVarRelationModel> getActivitySystemVarRelationModel(String sql, DBType dbtype, List<Object> parameters, boolean isParsePage) 
			throws ESBException{
		List<SystemVarRelationModel> models = new ArrayList<SystemVarRelationModel>();
		// get the system DataSourceInfo
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
		Connection conn = DataSourceUtil.getConnection(dsInfo);				
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			if(parameters!=null){
				if(isParsePage){
					if(dbtype!=null){
						LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, parameters.toArray());
					}
				}else{
					for(int i=0;i<parameters.size();++i){
						ps.setObject(i+1, parameters.get(i));
					}
				}
			}
			rs = ps.executeQuery();
			while (rs.next()){
				SystemVarRelationModel model = new SystemVarRelationModel();
				// All seven selected columns are copied, including ACTIVITY_NAME, so no extra
				// per-row lookup is needed.
				model.setVarID(rs.getString("VAR_ID"));
				model.setVarName(rs.getString("VAR_NAME"));
				model.setVarValue(rs.getString("VAR_VALUE"));
				model.setVarDesc(rs.getString("VAR_DESC"));
				model.setProcessID(rs.getString("P_ID"));
				model.setProcessName(rs.getString("P_Name"));
				model.setActivityName(rs.getString("ACTIVITY_NAME"));
				models.add(model);
			}
		} catch (SQLException e) {
			if(logger.isLoggable(Level2.DEBUG)){
				logger.error("查询系统变量关联信息失败", e);
			}
			throw new ESBException(ExceptionCode.SYSTEM_VAR, e);
		}finally{
			JDBCUtil.close(rs, ps, conn);
		}
		return models;
	}
	
}
