/*
 * Reads and writes system variables in the ESB_VAR_SYSTEM table and their links in
 * ESB_VAR_RELATION, where each link ties a variable to a process id (P_ID) and an activity, all
 * through the "esb_db" data source. The SQL constants hold the statement texts. executeUpdateSQL
 * and executeQuerySQL run any of them with bound parameters, and getSystemVarByName and
 * getActivityName are lookups built on the same pattern. Every method opens its own connection and
 * closes it, together with any statement and result set, in a finally block, so nothing is held
 * between calls. SQL failures in the query methods are rethrown as ESBException with code
 * SYSTEM_VAR.
 */
package com.fensalor.esb.config.systemvar;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.systemvar.model.SystemVarModel;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;
import com.fensalor.util.Uuid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 类说明：SystemVarSQLHelper.java(涉及到的数据库操作)
 */

public class SystemVarSQLHelper {

    private static final Logger logger = Logger.getLogger(SystemVarSQLHelper.class.getName());
    
    /**
     * Date pattern usable with getCurrentSystemTime: four-digit year, two-digit month and day,
     * then 24-hour time to the second, 19 characters in all.
     */
    public static String SYSTEM_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Bind order is id, name, value, description, modify time.
     */
    public static final String ADD_NEW_SYSTEM_VAR = "INSERT INTO ESB_VAR_SYSTEM(VAR_ID,VAR_NAME,VAR_VALUE,VAR_DESC,MODIFY_TIME) VALUES(?,?,?,?,?)";
    
    /**
     * The id of the row to change is the fifth and last parameter, after the four new column
     * values.
     */
    public static final String MODIFY_SYSTEM_VAR = "UPDATE ESB_VAR_SYSTEM set VAR_NAME=?,VAR_VALUE=?,VAR_DESC=?,MODIFY_TIME=? where VAR_ID=?";
    
    /**
     * The LEFT JOIN keeps variables that have no relation rows. Because only SYS columns are
     * selected, DISTINCT folds the copies a variable gets from several relations: one variable
     * used by three processes gives three joined rows but one result row.
     */
    public static final String SELECT_ALL_SYSTEM_VAR_INFO = "SELECT DISTINCT SYS.VAR_ID,SYS.VAR_NAME,SYS.VAR_VALUE,SYS.VAR_DESC "+
                                                            "FROM ESB_VAR_SYSTEM SYS LEFT JOIN ESB_VAR_RELATION RE ON SYS.VAR_ID =RE.VAR_ID";
    
    public static final String SELECT_SYSTEM_VAR_INFO_BY_NAME_SQL = "SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_DESC from ESB_VAR_SYSTEM where VAR_NAME=?";
    
    /**
     * Matches by name, so every row with that name is removed; relation rows are not touched by
     * this statement.
     */
    public static final String DELETE_SYSTEM_VAR ="DELETE FROM ESB_VAR_SYSTEM  where VAR_NAME=?";
    
    public static final String SELECT_SYSTEM_VAR_INFO = "SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_DESC from ESB_VAR_SYSTEM";
    
    public static final String ADD_NEW_SYSTEM_VAR_RELATION = "INSERT INTO ESB_VAR_RELATION(RE_ID,VAR_ID,P_ID,P_NAME,ACTIVITY_NAME) VALUES(?,?,?,?,?)";
    
    /**
     * Removes every relation row of one process id at once.
     */
    public static final String DELETE_SYSTEM_VAR_RELATION = "DELETE FROM ESB_VAR_RELATION  WHERE P_ID=?";
    
    public static final String SELECT_RELATION = "SELECT DISTINCT VAR_NAME,P_ID,P_NAME FROM  ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID";
    
    public static final String SELECT_RELATION_BY_NAME = "SELECT DISTINCT S.VAR_NAME,P_ID,P_NAME " + "FROM  ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID " + "WHERE S.VAR_NAME=?";
    
    /**
     * Has no DISTINCT, so it returns one row per relation row, with the variable columns repeated
     * for each process and activity.
     */
    public static final String SELECT_RELATION_ACTIVITY = "SELECT S.VAR_ID,S.VAR_NAME,S.VAR_VALUE,S.VAR_DESC,R.P_ID,R.P_NAME,R.ACTIVITY_NAME " + "FROM ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID";

    /**
     * 说       明：生成UUID
     * @return UUID
     */
    public static String getUUID() {
        return Uuid.create().toString();
    }
    
    /**
     * 说       明：执行SQL语句
     * @param sql 给定的sql语句
     * @param parameters 参数集合 数组集合
     * @return 数据库影响到的返回值  更新数据库的影响行数
     * @throws SQLException
     * @throws ESBException 
     */
    public static int executeUpdateSQL(String sql,Object[] parameters) 
                          throws SQLException, ESBException{
        DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
        // The connection is obtained before the try, so if getting it fails there is nothing to
        // close; once obtained, finally releases it whether the update succeeds or throws.
        Connection conn = DataSourceUtil.getConnection(dsInfo);
        try{
            return JDBCUtil.executeUpdate(conn, sql, parameters);
        }finally{
            JDBCUtil.close(conn);
        }
    }
    
    /**
     * 说       明：给定时间模式   得到当前时间
     * @param pattern  时间模式
     * @return 当前时间
     */
    public static String getCurrentSystemTime(String pattern){
        // A new SimpleDateFormat is built from the caller's pattern on each call; an invalid
        // pattern makes its constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar cld = Calendar.getInstance();
        return sdf.format(cld.getTime());
    }
    
    /**
     * 说   明：根据系统变量名称获取系统变量对象
     * @param varName 系统变量名称
     * @return SystemvarModel 系统变量对象
     * @throws ESBException
     */
    static SystemVarModel getSystemVarByName(String varName) throws ESBException {
        // A null or empty name returns null without touching the database.
        if(StringUtil.isNullOrEmpty(varName)){
            return null;
        }
        List<String> parameters = new ArrayList<String>();
        parameters.add(varName);
        List<SystemVarModel> systemVarModel = executeQuerySQL(SELECT_SYSTEM_VAR_INFO_BY_NAME_SQL,parameters);
        // No match gives null. If several rows share the name, the first row returned is used, and
        // the query has no ORDER BY to fix which one that is.
        if(systemVarModel.isEmpty()){
            return null;
        }
        return systemVarModel.get(0);
    }
    
    /**
     * 说        明：支持一切数据库的执行sql 的通用方法
     * @param sql 给定的Sql语句
     * @param parameters 必须是String 集合的参数
     * @return 查询条件的系统变量模型集合
     * @throws ESBException
     */
    static List<SystemVarModel> executeQuerySQL(String sql, List<String> parameters)
                                        throws ESBException {

        List<SystemVarModel> infos = new ArrayList<SystemVarModel>();
        DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
        Connection conn = DataSourceUtil.getConnection(dsInfo);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt =  conn.prepareStatement(sql);
            // Parameters bind in list order to 1-based placeholders, so the first list element
            // fills the first "?". A null list runs the SQL with nothing bound.
            if(parameters != null){
                for (int i = 0; i < parameters.size(); i++) {
                    pstmt.setObject(i+1,parameters.get(i));
                }
            }
            
            rs = pstmt.executeQuery();
            while(rs.next()){
                SystemVarModel model = new SystemVarModel();
                // JDBC matches column labels without regard to case, so these labels read VAR_ID,
                // VAR_NAME, VAR_VALUE and VAR_DESC. Any sql passed here must select all four, or
                // getString throws and the call ends in ESBException.
                model.setVarId(rs.getString("var_ID"));
                model.setVarName(rs.getString("var_Name"));
                model.setVarValue(rs.getString("var_Value"));  
                model.setVarDesc(rs.getString("var_Desc"));
                infos.add(model);
            }
        } catch (SQLException e) {
            // The error is logged only when DEBUG is enabled, but the exception is wrapped and
            // thrown in every case.
            if(logger.isLoggable(Level2.DEBUG)){
                logger.error("查询系统变量失败", e);
            }
            throw new ESBException(ExceptionCode.SYSTEM_VAR,e);
        }finally{
            JDBCUtil.close(rs, pstmt, conn);
        }
        return infos;
    }
    
    /**
     * 说   明：给定系统变量名称  查找活动名称
     * @param varName 系统变量名称
     * @return 活动名称
     * @throws ESBException
     */
    public static String getActivityName(String varName,String PID) throws ESBException {
        DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
        Connection conn = DataSourceUtil.getConnection(dsInfo);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<String> parameters = new ArrayList<String>();
        parameters.add(varName);
        parameters.add(PID);
        // Filters on both the variable name and the process id. Several relation rows can match
        // when the variable is linked to more than one activity of that process.
        String sql = "SELECT ACTIVITY_NAME "+"FROM  ESB_VAR_SYSTEM S INNER JOIN ESB_VAR_RELATION R ON S.VAR_ID=R.VAR_ID "+"WHERE S.VAR_NAME=? AND P_ID=?";
        String activityName = null;
        try {
            pstmt =  conn.prepareStatement(sql);
            if(parameters != null){
                for (int i = 0; i < parameters.size(); i++) {
                    pstmt.setObject(i+1,parameters.get(i));
                }
            }
            
            rs = pstmt.executeQuery();
            int i = 0;
            while(rs.next()){
                //多个活动名称之间用分号分隔
                if(activityName==null){
                    activityName=rs.getString("ACTIVITY_NAME");
                    
                }else{
                    // Names are joined in result-set order: rows "A" then "B" give "A;B". With no
                    // matching row the method returns null.
                    activityName = activityName+";"+rs.getString("ACTIVITY_NAME");
                }
            }
             
        } catch (SQLException e) {
            if(logger.isLoggable(Level2.DEBUG)){
                logger.error("查询流程信息失败", e);
            }
            throw new ESBException(ExceptionCode.SYSTEM_VAR,e);
        }finally{
            JDBCUtil.close(rs, pstmt, conn);
        }
        return activityName;
    }
}
