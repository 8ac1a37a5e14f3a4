/*
 * Reads domain operation log rows from the ESB_Domain_LOG table as DomainLogInfo objects: all at
 * once, filtered, or as a page with a total count. Filtered calls first have generateSelectSql
 * build a WHERE clause and its ordered bind values. Paged calls wrap that SQL in
 * LoadTemplateSqlConfig's database-specific paging, sorted by OPERATION_TIME descending, then
 * count the unpaged SQL with the same values. getDomainLogs runs each select and maps its rows,
 * while getCounts runs each count; both close their JDBC resources in finally and turn
 * SQLException into ESBException with the DOMAIN code.
 */
package com.fensalor.esb.config.log;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.DomainType;
import com.fensalor.esb.base.monitor.IDomainLogManager;
import com.fensalor.esb.base.monitor.model.DomainLogInfo;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DomainLogManager implements IDomainLogManager {
  private static final Logger logger=Logger.getLogger(DomainLogManager.class.getName());

  /**
   * Base query shared by every read; filters and paging are appended to it or wrapped around it.
   */
  private static String SELECT_ESB_Domain_LOG_SQL="SELECT * FROM ESB_Domain_LOG";
  /**
   * Keys of the map that generateSelectSql returns, carrying the SQL string and its List of bind
   * values.
   */
  private static String SELECT_SQL_KEY="selectSql";
  private static String PARAMETERS_KEY="parameters";
  /**
   * Column label that getCounts reads from the count query's result.
   */
  private static String COUNTS="COUNTS";

  
  @Override
  public List<DomainLogInfo> getDomainLogs() throws ESBException {
    // No filter, no paging and no bind values, so every row comes back in whatever order the
    // database gives.
    return getDomainLogs(SELECT_ESB_Domain_LOG_SQL,null,null,false);
  }

  @Override
  public PagingResult<DomainLogInfo> listDomainLogs(int currentPage, int pageSize) throws ESBException {
    DBType dbtype=DataSourceUtil.getSysDBType();
    String sortField="OPERATION_TIME";
    String parsePageSql=LoadTemplateSqlConfig.parsePageSQLStringByDBType(SELECT_ESB_Domain_LOG_SQL,currentPage, pageSize, dbtype, SortOrder.DESC, new String[]{sortField});
    // Parameters are null here, so no values are bound to the paged statement.
    List<DomainLogInfo> infos=getDomainLogs(parsePageSql,dbtype,null,true);
    // Counted on the unpaged query, so the total covers all rows, not only the current page.
    long count=getCounts(SELECT_ESB_Domain_LOG_SQL,null);
    PagingResult<DomainLogInfo> result=new PagingResult<DomainLogInfo>();
    result.setResult(infos);
    result.setTotalCount(count);
    return result;
  }

  @Override
  public List<DomainLogInfo> queryDomainLogs(DomainLogInfo info,Timestamp startTime,Timestamp endTime)
      throws ESBException {
    Map<String,Object> resultMap=generateSelectSql(info,startTime,endTime);
    String sql=(String)resultMap.get(SELECT_SQL_KEY);
    List<Object> parameters=(List<Object>)resultMap.get(PARAMETERS_KEY);
    DBType dbtype=DataSourceUtil.getSysDBType();
    return getDomainLogs(sql,dbtype,parameters,false);
  }

  @Override
  public PagingResult<DomainLogInfo> queryListDomainLogs(DomainLogInfo info,Timestamp startTime,Timestamp endTime,
      int currentPage, int pageSize) throws ESBException {
    Map<String,Object> resultMap=generateSelectSql(info,startTime,endTime);
    String sql=(String)resultMap.get(SELECT_SQL_KEY);
    List<Object> parameters=(List<Object>)resultMap.get(PARAMETERS_KEY);
    DBType dbtype=DataSourceUtil.getSysDBType();
    String sortField="OPERATION_TIME";
    String parsePageSql=LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql,currentPage, pageSize, dbtype, SortOrder.DESC, new String[]{sortField});
    List<DomainLogInfo> infos=getDomainLogs(parsePageSql,dbtype,parameters,true);
    // Uses the same filter SQL and bind values as the page, but unpaged, so the total matches the
    // filtered row count.
    long count=getCounts(sql,parameters);
    PagingResult<DomainLogInfo> result=new PagingResult<DomainLogInfo>();
    result.setResult(infos);
    result.setTotalCount(count);
    return result;
  }

  /**
   * Runs the count form of a select, as built by LoadTemplateSqlConfig, on the system connection.
   * Parameters are bound to placeholders 1..n in list order; with null parameters nothing is
   * bound.
   */
  private long getCounts(String sql,List<Object> parameters) throws ESBException{
    String parseSQL=LoadTemplateSqlConfig.parseCountSQLString(sql);
    Connection conn=null;
    PreparedStatement ps=null;
    ResultSet rs=null;
    try {
      conn=DataSourceUtil.getSysConnection();
      ps=conn.prepareStatement(parseSQL);
      if(parameters!=null) {
        for (int i=0;  i<parameters.size(); i++) {
          ps.setObject(i+1, parameters.get(i));
        }
      }
      rs=ps.executeQuery();
      // An empty result gives a count of 0 rather than an error.
      if(!rs.next())
        return 0;
      return rs.getLong(COUNTS);
    } catch (SQLException e) {
      if (logger.isLoggable(Level2.DEBUG))
        logger.error("查询操作日志信息总数失败", e);
      throw new ESBException(ExceptionCode.DOMAIN, e);
    } finally{
      JDBCUtil.close(rs, ps, conn);
    }

  }

  /**
   * Builds the filtered select and its bind values, returned under SELECT_SQL_KEY and
   * PARAMETERS_KEY. Filters are joined with AND in a fixed order, and each value is added at the
   * same step as its placeholder so positions stay aligned. Time bounds are only used when info is
   * non-null. Example: types [A, B] and domain name "ab" give "SELECT * FROM ESB_Domain_LOG WHERE
   * ( OPERATION_TYPE = ? OR OPERATION_TYPE = ?) AND UPPER(DOMAIN_NAME) LIKE ?" with [A, B,
   * "%AB%"].
   */
  private Map<String,Object> generateSelectSql(DomainLogInfo info, Timestamp startTime,Timestamp endTime){
    Map<String, Object> resultMap=new HashMap<String, Object>();
    StringBuffer sql=new StringBuffer(SELECT_ESB_Domain_LOG_SQL) ;
    List<Object> parameters=new ArrayList<Object>();
    if(info!=null) {
      StringBuffer subSql=new StringBuffer();
      if(info.getOperationTypes()!=null && !info.getOperationTypes().isEmpty()){
        // Several types are wrapped in parentheses so the ANDs that follow do not split their OR
        // group.
        boolean hasMultiTypes=info.getOperationTypes().size()>1;
        if(hasMultiTypes)
          subSql.append(" (");
        for (String type : info.getOperationTypes()) {
          // Types come first, so before the first one subSql is empty or " (". It ends with "?"
          // only from the second type on, which puts OR exactly between the conditions.
          if(subSql.toString().endsWith("?"))
            subSql.append(" OR");
          subSql.append(" OPERATION_TYPE = ?");
          parameters.add(type);
        }
        if(hasMultiTypes)
          subSql.append(")");
      }

      if (!StringUtil.isNullOrEmpty(info.getDomainName())) {
        // A non-empty parameter list means an earlier condition exists, so AND is needed before
        // this one.
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" UPPER(DOMAIN_NAME) LIKE ?");
        // Upper-casing both the column and the value, with % on each side, makes this a
        // case-insensitive contains match; "ab" becomes "%AB%".
        parameters.add("%"+info.getDomainName().toUpperCase()+"%");
      }

      if (!StringUtil.isNullOrEmpty(info.getNodeName())) {
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" UPPER(NODE_NAME) LIKE ?");
        parameters.add("%"+info.getNodeName().toUpperCase()+"%");
      }

      if (!StringUtil.isNullOrEmpty(info.getRouterName())) {
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" UPPER(ROUTER_NAME) LIKE ?");
        parameters.add("%"+info.getRouterName().toUpperCase()+"%");
      }

      if (!StringUtil.isNullOrEmpty(info.getClientAddress())) {
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" UPPER(CLIENT_IP) LIKE ?");
        parameters.add("%"+info.getClientAddress().toUpperCase()+"%");
      }

      if (!StringUtil.isNullOrEmpty(info.getUserName())) {
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" UPPER(USER_NAME) LIKE ?");
        parameters.add("%"+info.getUserName().toUpperCase()+"%");
      }

      if(startTime!=null){
        if(!parameters.isEmpty())
          subSql.append(" AND");
        // Both bounds are strict, so rows exactly at startTime or endTime are excluded.
        subSql.append(" OPERATION_TIME > ?");
        parameters.add(startTime);
      }
      if(endTime!=null){
        if(!parameters.isEmpty())
          subSql.append(" AND");
        subSql.append(" OPERATION_TIME < ?");
        parameters.add(endTime);
      }
      // When info is non-null but no filter is set, no WHERE is added and every row matches.
      if(!parameters.isEmpty())
        sql.append(" WHERE").append(subSql);
    }
    resultMap.put(SELECT_SQL_KEY, sql.toString());
    resultMap.put(PARAMETERS_KEY, parameters);
    return resultMap;
  }

  /**
   * Runs a select on the esb_db data source and maps each row to a DomainLogInfo in result order.
   * For paged SQL, LoadTemplateSqlConfig.setPageSqlStatement binds the values for the given
   * database type; for other SQL they are bound directly to placeholders 1..n.
   */
  private List<DomainLogInfo> getDomainLogs(String sql, DBType dbtype, List<Object> parameters,boolean isParsePage) throws ESBException {
    List<DomainLogInfo> infos=new ArrayList<DomainLogInfo>();
    DataSourceInfo dsInfo=DataSourceConfigManager.getInstance().getDataSource("esb_db");
    Connection conn=DataSourceUtil.getConnection(dsInfo);
    PreparedStatement ps=null;
    ResultSet rs=null;
    try {
      ps=conn.prepareStatement(sql);
      if(parameters!=null){
        if(isParsePage){
          if(dbtype!=null)
            LoadTemplateSqlConfig.setPageSqlStatement(dbtype, ps, parameters.toArray());
        }else{
          for (int i=0;  i<parameters.size(); i++) {
            ps.setObject(i+1, parameters.get(i));
          }
        }
      }
      rs=ps.executeQuery();
      while (rs.next()) {
        DomainLogInfo info=new DomainLogInfo();
        info.setLogId(rs.getInt("LOG_ID"));
        // Empty or unknown type names become null rather than failing the query.
        info.setOperationType(getDomainType(rs.getString("OPERATION_TYPE")));
        info.setDomainName(rs.getString("DOMAIN_NAME"));
        info.setNodeName(rs.getString("NODE_NAME"));
        info.setRouterName(rs.getString("ROUTER_NAME"));
        info.setUserName(rs.getString("USER_NAME"));
        info.setOperationTime(rs.getTimestamp("OPERATION_TIME"));
        info.setClientAddress(rs.getString("CLIENT_IP"));
        info.setDetail(rs.getString("DETAIL"));
        infos.add(info);
      }
    } catch (SQLException e) {
      if (logger.isLoggable(Level2.DEBUG))
        logger.error("查询域操作日志信息失败", e);
      throw new ESBException(ExceptionCode.DOMAIN, e);
    } finally{
      JDBCUtil.close(rs, ps, conn);
    }
    return infos;
  }

  /**
   * Matches against DomainType constant names ignoring case; returns null for empty input or when
   * no constant matches.
   */
  private DomainType getDomainType(String DomainTypeName){
    if(StringUtil.isNullOrEmpty(DomainTypeName))
      return null;
    for (DomainType type : DomainType.values()) {
      if(StringUtils.equalsIgnoreCase(type.name(),DomainTypeName))
        return type;
    }
    return null;
  }
}
