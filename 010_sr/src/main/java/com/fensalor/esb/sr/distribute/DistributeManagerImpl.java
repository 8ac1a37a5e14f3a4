/*
 * Stores distribution tasks in the SR_DISTRIBUTE table over JDBC and reads them back, together
 * with per-task service links from SR_DISTRIBUTE_SERVICES. Each public method opens its own
 * connection from SRService and closes it in a finally block, so calls share no connection or
 * state. Add, update and remove first require the ADMINISTRATOR or MANAGE_DISTRIBUTE_TASK system
 * permission; add and update then publish a DistributeTaskChangeEvent. Every task read is filled
 * by trans and then given the current user's allowed operations by setdistributeOperations. Paged
 * listing and counting build their SQL from parseSql, so both apply the same optional name filter.
 */
package com.fensalor.esb.sr.distribute;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.event.distribute.DistributeTaskChangeEvent;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.distribute.DistributeServiceInfo;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;
import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.auth.org.OrganizationManagerImpl;
import com.fensalor.esb.sr.category.CategoryManagerImpl;
import com.fensalor.esb.sr.mbean.SRService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state, so one instance can serve any number of calls; each method works only
 * on its arguments and a fresh connection.
 */
public class DistributeManagerImpl implements DistributeManager {
    /**
     * Column alias read by countDistributeTask, so the SQL returned by
     * LoadTemplateSqlConfig.parseCountSQLString must expose a column with this exact name.
     */
    public final static String COUNTS = "COUNTS";

    /**
     * Inserts a new task after checking that its id is not already present; the lookup and the
     * insert run as two separate statements on the same connection.
     */
    public void addDistributeTask(DistributeTask task) throws SRException {
        // The permission check runs before a connection is opened, so a refused caller never
        // touches the database.
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR, Permission.MANAGE_DISTRIBUTE_TASK)) {
            throw new SRException("用户没有权限管理分发任务");
        }
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        String sql = "SELECT DISTRIBUTE_ID FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID=?";
        try {
            // A duplicate id raises an SRException inside the try, so the caller sees it wrapped
            // in the generic "add failed" SRException.
            if (JDBCUtil.isExistRecords(conn, sql, new Object[] { task.getId() })) {
                throw new SRException("分发任务已存在：" + task);
            }
            sql = "INSERT INTO SR_DISTRIBUTE(DISTRIBUTE_ID,NAME,ROUTE_NAME,USER_NAME,PASSWORD,CATEGORY_ID,ORG_ID,WS_DEFAULT_TARGET_ORG_ID,DESCRIPTION,WS_DEFAULT_TARGET_ORG_NAME,DISTRIBUTE_DATE) "
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(sql);
            ps.setString(1, task.getId());
            ps.setString(2, task.getName());
            ps.setString(3, task.getRemoteSRRouteName());
            ps.setString(4, task.getUserName());
            // The password bytes are stored as hex text, and trans reverses this with
            // hexStrToByteArr when reading, so both sides must keep the same encoding.
            ps.setString(5, HexUtil.byteArrToHexStr(task.getPassword()));
            ps.setString(6, task.getCategoryId());
            ps.setString(7, task.getOrgId());
            ps.setString(8, task.getWsDefaultTargetOrgId());
            ps.setString(9, task.getDescription());
            ps.setString(10, task.getDestOrgName());
            // Only DISTRIBUTE_DATE is set on insert; UPDATE_DATE is written only by
            // updateDistributeTask.
            ps.setTimestamp(11, new Timestamp(new Date().getTime()));
            ps.execute();
            // 发送事件
            DistributeTaskChangeEvent event = new DistributeTaskChangeEvent();
            event.setDistributeTask(task);
            EventManager.addEvent(event);

        } catch (Exception e) {
            throw new SRException("添加分发任务失败:" + task, e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    @Override
    public List<DistributeTask> getAllDistributeTask() throws SRException {
        List<DistributeTask> tasks = new ArrayList<DistributeTask>();
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM SR_DISTRIBUTE";
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                DistributeTask task = new DistributeTask();
                trans(rs, task);
                // 设置分发任务的操作列表
                setdistributeOperations(task);
                tasks.add(task);
            }
        } catch (Exception e) {
            throw new SRException("查询分发任务失败", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return tasks;
    }

    /**
     * Builds the base query shared by counting and paging; with a null or empty name it selects
     * all rows and has no parameters, otherwise it has exactly one LIKE placeholder.
     */
    private String parseSql(String taskName) {
        String sql = "SELECT * FROM SR_DISTRIBUTE";
        if (!StringUtil.isNullOrEmpty(taskName)) {
            sql += " WHERE NAME LIKE ? ";
        }

        return sql;
    }

    /**
     * Binds the single LIKE parameter that parseSql adds, wrapping the name so that, for example,
     * "abc" becomes "%abc%" and matches any name containing abc; with an empty name nothing is
     * bound, matching the placeholder-free SQL.
     */
    private void setStatement(PreparedStatement ps, String taskName) throws SQLException {
        if (!StringUtil.isNullOrEmpty(taskName)) {
            ps.setString(1, "%" + taskName + "%");
        }
    }

    /**
     * Paging counterpart of setStatement: the bind goes through
     * LoadTemplateSqlConfig.setPageSqlStatement with the system database type, because the paged
     * SQL is rewritten per database.
     */
    private void setPageStatement(PreparedStatement ps, String taskName) throws SRException, SQLException {
        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new SRException("executeWSInvokeLogQuery error while get db connection.", e);
        }

        // With an empty name no parameter is bound here, in line with parseSql adding no WHERE
        // clause.
        if (!StringUtil.isNullOrEmpty(taskName)) {
            LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, new Object[] { "%" + taskName + "%" });
        }
    }

    /**
     * Wraps the base query in database-specific paging and always sorts descending by the single
     * given column.
     */
    private String parsePageSQLString(String sql, long currentpage, long pagesize, String sortfile) throws SRException {
        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new SRException("executeWSInvokeLogQuery error while get db connection.", e);
        }
        return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql, currentpage, pagesize, dbType, SortOrder.DESC,
                new String[] { sortfile });

    }

    /**
     * Counts the rows that listPageDistributeTask would page through for the same name, because
     * both start from parseSql.
     */
    public long countDistributeTask(String taskName) throws SRException {
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        long count = 0;
        // 参数化后的SQL
        String sql = parseSql(taskName);

        try {
            ps = conn.prepareStatement(LoadTemplateSqlConfig.parseCountSQLString(sql));
            setStatement(ps, taskName);
            rs = ps.executeQuery();
            // If the count query returns no row, the method returns the initial 0.
            if (rs.next()) {
                count = rs.getLong(COUNTS);
            }
        } catch (SQLException e) {
            throw new SRException("查询分发任务总数失败", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return count;
    }

    /**
     * Returns one page of tasks, newest DISTRIBUTE_DATE first; currentpage and pagesize are passed
     * straight to LoadTemplateSqlConfig without range checks.
     */
    public List<DistributeTask> listPageDistributeTask(String taskName, int currentpage, int pagesize) throws SRException {
        List<DistributeTask> tasks = new ArrayList();
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = parseSql(taskName);
            // The SQL is rewritten for paging before it is prepared, so parameters are bound
            // afterwards through setPageStatement rather than setStatement.
            ps = conn.prepareStatement(parsePageSQLString(sql, currentpage, pagesize, "DISTRIBUTE_DATE"));
            setPageStatement(ps, taskName);

            rs = ps.executeQuery();
            while (rs.next()) {
                DistributeTask task = new DistributeTask();
                trans(rs, task);
                // 设置分发任务的操作列表
                setdistributeOperations(task);
                tasks.add(task);
            }
        } catch (Exception e) {
            throw new SRException("查询分发任务失败", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return tasks;
    }

    /**
     * Copies one result-set row into the task, reading columns by name, so every query whose rows
     * reach here must select all the SR_DISTRIBUTE columns read below.
     */
    private void trans(ResultSet rs, DistributeTask task) throws SQLException, IOException, SRException {
        task.setId(rs.getString("DISTRIBUTE_ID"));
        task.setName(rs.getString("NAME"));
        task.setRemoteSRRouteName(rs.getString("ROUTE_NAME"));
        task.setUserName(rs.getString("USER_NAME"));
        task.setPassword(HexUtil.hexStrToByteArr(rs.getString("PASSWORD")));
        task.setCategoryId(rs.getString("CATEGORY_ID"));
        task.setOrgId(rs.getString("ORG_ID"));
        task.setWsDefaultTargetOrgId(rs.getString("WS_DEFAULT_TARGET_ORG_ID"));
        task.setDescription(rs.getString("DESCRIPTION"));
        task.setDestOrgName(rs.getString("WS_DEFAULT_TARGET_ORG_NAME"));
        task.setDistributeDate(rs.getTimestamp("DISTRIBUTE_DATE"));
        // UPDATE_DATE is written only on update, so for a task that was never updated this holds
        // whatever the column contains after the insert.
        task.setUpdateDate(rs.getTimestamp("UPDATE_DATE"));
        try {
            // An empty or null org id leaves the organization name as an empty string rather than
            // calling the organization lookup.
            String orgName = "";
            if (!StringUtil.isNullOrEmpty(task.getOrgId())) {
                // A new OrganizationManagerImpl is created for each row, so a list of n tasks
                // makes up to n organization lookups.
                orgName = new OrganizationManagerImpl().getFullPathById(task.getOrgId());
            }

            task.setOrgName(orgName);
        } catch (SRException e) {
            throw new SRException("获取组织名失败", e);
        }
        try {
            String categoryName = "";
            // Same rule as the organization name: the category lookup runs only for a non-empty
            // id, otherwise the name is an empty string.
            if (!StringUtil.isNullOrEmpty(task.getCategoryId())) {
                categoryName = new CategoryManagerImpl().getFullPathById(task.getCategoryId());
            }
            task.setCategoryName(categoryName);
        } catch (SRException e) {
            throw new SRException("获取类别名失败", e);
        }
    }

    /**
     * Loads one task by id; only the first matching row is read.
     */
    public DistributeTask getDistributeTask(String taskId) throws SRException {
        DistributeTask task = new DistributeTask();
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, taskId);
            rs = ps.executeQuery();
            if (rs.next()) {
                trans(rs, task);
                // 设置分发任务的操作列表
                setdistributeOperations(task);
            } else {
                // This "task does not exist" error is caught by the catch below and reaches the
                // caller wrapped in the general query-failed SRException with the id appended.
                throw new SRException("任务不存在");
            }
        } catch (Exception e) {
            throw new SRException("查询分发任务失败:" + taskId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return task;
    }

    /**
     * Overwrites every editable column of an existing task, keyed by id, and requires the same
     * permission as add.
     */
    public void updateDistributeTask(DistributeTask task) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR, Permission.MANAGE_DISTRIBUTE_TASK)) {
            throw new SRException("用户没有权限管理分发任务");
        }
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;

        try {
            String sql = "SELECT DISTRIBUTE_ID FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID=?";
            // A missing id is rejected before the UPDATE, so the UPDATE always targets a row that
            // existed at the time of this check.
            if (!JDBCUtil.isExistRecords(conn, sql, new Object[] { task.getId() })) {
                throw new SRException("分发任务不存在：" + task);
            }
            sql = "UPDATE SR_DISTRIBUTE SET NAME=?,ROUTE_NAME=?,USER_NAME=?,PASSWORD=?,CATEGORY_ID=?,ORG_ID=?,WS_DEFAULT_TARGET_ORG_ID=?,DESCRIPTION=?,WS_DEFAULT_TARGET_ORG_NAME=?,UPDATE_DATE=? "
                    + "WHERE DISTRIBUTE_ID=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, task.getName());
            ps.setString(2, task.getRemoteSRRouteName());
            ps.setString(3, task.getUserName());
            ps.setString(4, HexUtil.byteArrToHexStr(task.getPassword()));
            ps.setString(5, task.getCategoryId());
            ps.setString(6, task.getOrgId());
            ps.setString(7, task.getWsDefaultTargetOrgId());
            ps.setString(8, task.getDescription());
            ps.setString(9, task.getDestOrgName());
            // Sets UPDATE_DATE to the current time and leaves DISTRIBUTE_DATE unchanged, so the
            // paged list order by DISTRIBUTE_DATE does not move after an edit.
            ps.setTimestamp(10, new Timestamp(new Date().getTime()));
            ps.setString(11, task.getId());
            ps.execute();
            // 发送事件
            DistributeTaskChangeEvent event = new DistributeTaskChangeEvent();
            event.setDistributeTask(task);
            EventManager.addEvent(event);
        } catch (Exception e) {
            throw new SRException("更新分发任务失败:" + task, e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    /**
     * Deletes the task row by id; an id that matches no row raises no error here.
     */
    public void removeDistributeTask(String taskId) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR, Permission.MANAGE_DISTRIBUTE_TASK)) {
            throw new SRException("用户没有权限管理分发任务");
        }
        Connection conn = SRService.createConnection();
        try {
            JDBCUtil.execute(conn, "DELETE FROM SR_DISTRIBUTE WHERE DISTRIBUTE_ID=?", new Object[] { taskId });
        } catch (Exception e) {
            throw new SRException("删除分发任务失败:" + taskId, e);
        } finally {
            JDBCUtil.close(conn);
        }
    }

    /**
     * Lists the service links of one task, joining SR_DISTRIBUTE so that S.NAME is present in each
     * row.
     */
    public List<DistributeServiceInfo> getDistributeServiceInfoByTask(String taskId) throws SRException {
        String sql = "SELECT D.*,S.NAME FROM SR_DISTRIBUTE_SERVICES D ,SR_DISTRIBUTE S WHERE D.DISTRIBUTE_ID=? " + "AND S.DISTRIBUTE_ID=D.DISTRIBUTE_ID";
        return getDistributeServiceInfo(sql, taskId);
    }

    /**
     * Runs any query that has exactly one string parameter and maps each row to a
     * DistributeServiceInfo, so the SQL passed in must return DISTRIBUTE_ID, WS_ID, NAME,
     * ROUTE_NAME, DISTRIBUTE_DATE and UPDATE_DATE.
     */
    public List<DistributeServiceInfo> getDistributeServiceInfo(String sql, String id) throws SRException {
        List<DistributeServiceInfo> infos = new ArrayList();
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            while (rs.next()) {
                DistributeServiceInfo info = new DistributeServiceInfo();
                info.setId(rs.getString("DISTRIBUTE_ID"));
                info.setWsId(rs.getString("WS_ID"));
                info.setWsName(rs.getString("NAME"));
                info.setRemoteSRRouteName(rs.getString("ROUTE_NAME"));
                info.setDistributeDate(rs.getTimestamp("DISTRIBUTE_DATE"));
                info.setUpdateDate(rs.getTimestamp("UPDATE_DATE"));
                infos.add(info);
            }
        } catch (SQLException e) {
            throw new SRException("查询分发任务失败", e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return infos;
    }

    /**
     * 获取Service分发的任务列表
     * 
     * @param wsId
     *            Service的ID
     * @return 任务列表
     * @throws SRException
     */
    @Override
    public List<DistributeServiceInfo> getDistributeServiceInfoByService(String wsId) throws SRException {
        // Same join as getDistributeServiceInfoByTask, but the single parameter filters on the
        // service id instead of the task id.
        String sql = "SELECT D.*,S.NAME FROM SR_DISTRIBUTE_SERVICES D ,SR_DISTRIBUTE S WHERE S.DISTRIBUTE_ID=D.DISTRIBUTE_ID AND D.WS_ID=?";
        return getDistributeServiceInfo(sql, wsId);
    }

    /**
     * 检查用户对分发任务的操作权限
     * 
     * @param task
     *            分发任务
     * @throws SRException
     */
    private void setdistributeOperations(DistributeTask task) throws SRException {
        // The result depends only on the caller's system permissions, not on the task, so every
        // task in one listing gets the same set: either all three operations or an empty set.
        Set<SROperations> operations = new HashSet();

        if (PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR, Permission.MANAGE_DISTRIBUTE_TASK)) {// 当前用户是否具备维护分发任务的平台权限
            operations.add(SROperations.DISTRIBUTE_TASK_ADD);
            operations.add(SROperations.DISTRIBUTE_TASK_DELETE);
            operations.add(SROperations.DISTRIBUTE_TASK_UPDATE);
        }
        // An empty set is still assigned, so the task's operations are never left unset after a
        // read.
        task.setDistributeOperations(operations);
    }
}
