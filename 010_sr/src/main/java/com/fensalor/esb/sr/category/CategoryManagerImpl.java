/*
 * Stores service categories as a tree in the SR_CATEGORY table, where a PARENT_ID of "0" marks a
 * root. Each public method opens its own connection from SRService and closes it in a finally
 * block. The add, remove and update methods first require the administrator or category-management
 * system permission. Removal has two forms: a single delete that is refused when children exist,
 * and a recursive subtree delete over one shared connection. Updates walk the ancestor chain to
 * reject cycles, and getFullPathById builds a slash-separated name path by climbing parents up to
 * a root.
 */
package com.fensalor.esb.sr.category;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.CategoryManager;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.category.SRCategory;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CategoryManagerImpl implements CategoryManager {

    public void addCategory(SRCategory category) throws SRException {
        // The permission check runs before any connection is opened, so a refused caller costs no
        // database work.
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,Permission.MANAGE_CATEGORY)) {
            throw new SRException("用户没有权限管理分类");
        }
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        try {
            // check parent exist
            if (!"0".equals(category.getParentId())) {
                String sql = "SELECT CATEGORY_ID FROM SR_CATEGORY WHERE CATEGORY_ID=?";
                if (!JDBCUtil.isExistRecords(conn,sql,new Object[] {category.getParentId()})){
                    throw new IllegalStateException("父分类不存在："+category);
                }
            }
            // insert category
            String sql = "INSERT INTO SR_CATEGORY(CATEGORY_ID,PARENT_ID,NAME,DESCRIPTION) VALUES(?,?,?,?)";
            ps = conn.prepareStatement(sql);
            ps.setString(1,category.getId());
            ps.setString(2,category.getParentId());
            ps.setString(3,category.getName());
            ps.setString(4,category.getDescription());
            ps.execute();
        } catch (SQLException e) {
            throw new SRException("添加服务分类失败:"+category,e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    public void removeCategory(String categoryId) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR, Permission.MANAGE_CATEGORY)) {
            throw new SRException("用户没有权限管理分类");
        }
        Connection conn = SRService.createConnection();
        try {
            // child exist
            String sql = "SELECT CATEGORY_ID FROM SR_CATEGORY WHERE PARENT_ID=?";
            // A category that any row names as PARENT_ID is refused. Because this method catches
            // Exception, the refusal reaches the caller wrapped in SRException, unlike in
            // addCategory.
            if (JDBCUtil.isExistRecords(conn,sql,new Object[] {categoryId})) {
                throw new IllegalStateException("不允许在存在子节点的情况下删除父："+categoryId);
            }
            // delete category
            sql = "DELETE FROM SR_CATEGORY WHERE CATEGORY_ID=?";
            JDBCUtil.execute(conn,sql,new Object[] {categoryId});
        } catch (Exception e) {
            throw new SRException("删除服务分类失败:"+categoryId,e);
        } finally {
            JDBCUtil.close(conn);
        }
    }

    public void removeCategoryAndChild(String id) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,Permission.MANAGE_CATEGORY)) {
            throw new SRException("用户没有权限管理分类");
        }
        Connection conn = SRService.createConnection();
        try {
            // The whole subtree is removed through one connection that every recursive call
            // shares, and it is closed only after the recursion finishes.
            removeCategory(id,conn);
        } catch (Exception e) {
            throw new SRException("删除服务分类失败:"+id,e);
        } finally {
            JDBCUtil.close(conn);
        }
    }
    
    /**
     * Deletes the category and every row whose PARENT_ID is this id in one statement, after first
     * removing each child's own subtree the same way.
     */
    private void removeCategory(String id, Connection conn) throws SQLException, SRException{        
        // The root list is fetched again on every recursive call, each time through getChildren's
        // own connection. The protected id is whichever root the query returns first, since no
        // ordering is requested.
        List<SRCategory> rootCategories = getRootCategories();
        String rootCategoryId = "";
        if(!rootCategories.isEmpty()){
            rootCategoryId = rootCategories.get(0).getId();
        }
        // the first root category is never removed
        if(rootCategoryId.equals(id)){
            return;
        }
        // Children are removed depth-first before this row. For example, deleting 2, whose child 4
        // has child 9, first deletes 9 and rows under 9, then 4 and rows under 4, then 2 and its
        // direct children.
        for (SRCategory child : getChildren(id)) {
            removeCategory(child.getId(), conn);
        }
        String sql = "DELETE FROM SR_CATEGORY WHERE CATEGORY_ID=? OR PARENT_ID=?";
        JDBCUtil.execute(conn, sql, new Object[] {id,id});
    }

    public void updateCategory(SRCategory category) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,Permission.MANAGE_CATEGORY)) {
            throw new SRException("用户没有权限管理分类");
        }
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        try {
            // exist check
            String sql = "SELECT CATEGORY_ID FROM SR_CATEGORY WHERE CATEGORY_ID=?";
            // The SRException thrown here and in the loop below is not a SQLException, so the
            // catch passes it on unwrapped.
            if (!JDBCUtil.isExistRecords(conn,sql,new Object[] {category.getId()})) {
                throw new SRException("服务分类不存在："+category);
            }
            // parent check
            String parentId = category.getParentId();
            // Climbs the ancestors of the requested parent until the root marker "0"; meeting the
            // category's own id means the move would form a cycle. For example, moving 5 under 7,
            // whose parent is 5: 7 differs from 5, findParentId gives 5, which equals the id and
            // is rejected.
            while (!"0".equals(parentId)) {
                if (category.getId().equals(parentId)) {
                    throw new SRException("不允许将分类设为自身或其子分类的子节点："+category);
                }
                parentId = findParentId(conn,parentId);
                // A null here means an ancestor row is missing, so the chain cannot reach a root.
                if (parentId == null) {
                    throw new SRException("父分类不存在："+category);
                }
            }
            // update
            sql = "UPDATE SR_CATEGORY SET PARENT_ID=?,NAME=?,DESCRIPTION=? WHERE CATEGORY_ID=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1,category.getParentId());
            ps.setString(2,category.getName());
            ps.setString(3,category.getDescription());
            ps.setString(4,category.getId());
            ps.execute();
        } catch (SQLException e) {
            throw new SRException("更新服务分类失败:"+category,e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    public SRCategory getCategory(String categoryId) throws SRException {
        SRCategory category = new SRCategory();
        Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_CATEGORY WHERE CATEGORY_ID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1,categoryId);
            rs = ps.executeQuery();
            if (rs.next()) {
                // The id is taken from the argument rather than read back from the row.
                category.setId(categoryId);
                category.setParentId(rs.getString("PARENT_ID"));
                category.setName(rs.getString("NAME"));
                category.setDescription(rs.getString("DESCRIPTION"));
            } else {
                throw new SRException("服务分类不存在："+categoryId);
            }
        } catch (SQLException e) {
            // A database failure is reported with a message naming the id, like the missing-row
            // case above.
            throw new SRException("服务分类不存在:"+categoryId,e);
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return category;
    }

    public List<SRCategory> getRootCategories() throws SRException {
        // Roots are the rows whose PARENT_ID is "0".
        return getChildren("0");
    }

    public List<SRCategory> getChildren(String categoryId) throws SRException {
        List<SRCategory> categories = new ArrayList<SRCategory>();
        Connection conn = SRService.createConnection();
        // Only direct children are returned, in whatever order the database yields; a leaf or an
        // unknown id gives an empty list.
        String sql = "SELECT * FROM SR_CATEGORY WHERE PARENT_ID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1,categoryId);
            rs = ps.executeQuery();
            while (rs.next()) {
                SRCategory category = new SRCategory();
                category.setId(rs.getString("CATEGORY_ID"));
                category.setParentId(rs.getString("PARENT_ID"));
                category.setName(rs.getString("NAME"));
                category.setDescription(rs.getString("DESCRIPTION"));
                categories.add(category);
            }
        } catch (SQLException e) {
            throw new SRException("查询服务分类失败",e);
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return categories;
    }
    
    public List<SRCategory> getServiceCategories(String serviceId) throws SRException {
        List<SRCategory> categories = new ArrayList<SRCategory>();
        Connection conn = SRService.createConnection();
        // Joins through the SR_WS_TO_CATEGORY link table, so a service with no links yields an
        // empty list; only the category's columns are read.
        String sql = "SELECT C.* FROM SR_CATEGORY C,SR_WS_TO_CATEGORY W "
                + "WHERE W.WS_ID=? AND C.CATEGORY_ID=W.CATEGORY_ID";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1,serviceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                SRCategory category = new SRCategory();
                category.setId(rs.getString("CATEGORY_ID"));
                category.setParentId(rs.getString("PARENT_ID"));
                category.setName(rs.getString("NAME"));
                category.setDescription(rs.getString("DESCRIPTION"));
                categories.add(category);
            }
        } catch (SQLException e) {
            throw new SRException("查询服务分类失败",e);
        } finally {
            JDBCUtil.close(rs,ps,conn);
        }
        return categories;
    }

    public String getFullPathById(String id) throws SRException {
        StringBuilder sb = new StringBuilder();
        Connection conn = SRService.createConnection();
        try {
            // For C (parent B), B (parent A) and A (parent "0"), sb grows as "C", "/C", "B/C",
            // "/B/C", "A/B/C", with no leading slash for the root. Catching Exception also wraps
            // the IllegalStateException raised for a missing row.
            getParentId(conn,id,sb);
        } catch (Exception e) {
            throw new SRException("服务分类不存在:"+id,e);
        } finally {
            JDBCUtil.close(conn);
        }
        return sb.toString();
    }
    
    // returns the PARENT_ID of the given category, or null if the row does not exist
    private String findParentId(Connection conn,String id) throws SQLException {
        // Runs on the caller's connection and closes only its own statement and result set, so
        // updateCategory can reuse the connection for the whole ancestor walk.
        PreparedStatement ps = conn.prepareStatement("SELECT PARENT_ID FROM SR_CATEGORY WHERE CATEGORY_ID=?");
        ResultSet rs = null;
        try {
            ps.setString(1,id);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString("PARENT_ID") : null;
        } finally {
            JDBCUtil.close(rs,ps);
        }
    }

    // prepends the category's name to sb and recurses up to the root
    private String getParentId(Connection conn,String id,StringBuilder sb) throws SQLException {
        String sql = "SELECT PARENT_ID,NAME FROM SR_CATEGORY WHERE CATEGORY_ID=?";
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = null;
        String parentId = null;
        try {
            ps.setString(1,id);
            rs = ps.executeQuery();
            if (rs.next()) {
                sb.insert(0,rs.getString("NAME"));
                parentId = rs.getString("PARENT_ID");
            } else {
                throw new IllegalStateException("服务分类不存在："+id);
            }
        } finally {
            // Closing before the recursive call keeps one statement open at a time on the shared
            // connection, however deep the chain.
            JDBCUtil.close(rs,ps);
        }
        if (!parentId.equals("0")) {
            sb.insert(0,"/");
            getParentId(conn,parentId,sb);
        }
        // The returned value is the immediate parent id; getFullPathById ignores it and uses only
        // the filled builder.
        return parentId;
    }
}
