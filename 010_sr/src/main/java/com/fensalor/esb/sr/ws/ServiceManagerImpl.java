/*
 * Keeps web service registrations in the SR_* tables and talks to running routes to deploy and
 * stop services and to read their call statistics. Write methods (publishService,
 * updateServiceDescription, approveService, updateServiceStatus, removeService) first check rights
 * at system, organization or owner level. They then change the SR_WEB_SERVICE row together with
 * its contact, category-link and WSDL rows, and some raise add or remove events through
 * EventManager. Read methods build one ServiceDescription per row and attach its contact, its
 * categories and, in most of them, the operations the current user may perform. Paged and counted
 * variants build SQL text with parseSql and pass it to LoadTemplateSqlConfig for database-specific
 * paging or counting. Methods that use the database open a connection from SRService and close it
 * before returning.
 */
package com.fensalor.esb.sr.ws;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.SRWebServiceConstant;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.control.IWSControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.SortOrder;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.sr.SRCommonManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.event.service.AddServiceEvent;
import com.fensalor.esb.base.sr.event.service.RemoveServiceEvent;
import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.base.sr.model.auth.SROperations;
import com.fensalor.esb.base.sr.model.ws.SRWebServiceStatisticInfo;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.sr.model.ws.ServiceStatus;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.auth.PermissionManagerImpl;
import com.fensalor.esb.sr.auth.PermissionUtil;
import com.fensalor.esb.sr.auth.org.OrganizationManagerImpl;
import com.fensalor.esb.sr.auth.user.UserLoginManager;
import com.fensalor.esb.sr.auth.user.UserMangerImpl;
import com.fensalor.esb.sr.common.SRCommonManagerImpl;
import com.fensalor.esb.sr.mbean.SRService;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds no instance state beyond the COUNTS constant. Data lives in the database, and permission
 * and user context come from static helpers such as PermissionUtil, OrganizationManagerImpl and
 * UserLoginManager.
 */
public class ServiceManagerImpl implements ServiceManager {

    /**
     * Column name that the count methods read from the query built by
     * LoadTemplateSqlConfig.parseCountSQLString; countWebServices writes the same alias into its
     * own COUNT(*) query.
     */
    public static final String COUNTS = "COUNTS";

    /**
     * Registers a service, or hands it to updateService when its WS_ID already exists. New rows
     * start as PENDING with registration and modification time set to now. After the insert,
     * category links and WSDL rows are written on the same connection, and the current user is
     * recorded as owner of the new resource.
     */
    @Override
    public void publishService(ServiceDescription description, WSDLInfo wsdl)
            throws SRException {
        // The caller needs ADMINISTRATOR or REGISTER_WEB_SERVICE system-wide, or
        // REGISTER_WEB_SERVICE through the target organization. The check runs before a connection
        // is opened, so a refused call never touches the database.
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
                Permission.REGISTER_WEB_SERVICE)
                && !OrganizationManagerImpl.recursionCheckPermission(
                        description.getOrgId(),
                        Permission.REGISTER_WEB_SERVICE))
            throw new SRException("用户没有权限注册服务");
        Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_WEB_SERVICE WHERE WS_ID=?";
        PreparedStatement ps = null;
        try {
            // An existing id takes the update path. updateService opens its own connections
            // through the public methods, and the return still runs the finally that closes this
            // one.
            if (JDBCUtil.isExistRecords(conn, sql,
                    new Object[] { description.getId() })) {
                updateService(description, wsdl);
                return;
            }

            sql = "SELECT * FROM SR_ORGANIZATION WHERE ORG_ID=?";
            // The owning organization must already exist. IllegalStateException is unchecked, so
            // the SQLException catch below does not wrap it and it reaches the caller unchanged.
            if (!JDBCUtil.isExistRecords(conn, sql,
                    new Object[] { description.getOrgId() }))
                throw new IllegalStateException("组织不存在：" + description);

            // The thirteen placeholders are bound in column order below. WS_IDENTIFICATION,
            // APPROVE_OPINION and APPROVE_DATE are not written here; approveService fills them
            // later.
            sql = "INSERT INTO SR_WEB_SERVICE(WS_ID,ORG_ID,NAME,ROUTE_NAME,TRANSPARENT_PROXY,CONTACT_ID,"
                    + "STATUS,IS_DISTRIBUTED,SOUCE_SR_ROUTE_NAME,DESCRIPTION,REGIST_DATE,LAST_MODIFY_DATE,CATEGORY_ID)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(sql);
            ps.setString(1, description.getId());
            ps.setString(2, description.getOrgId());
            ps.setString(3, description.getName());
            ps.setString(4, description.getRouteName());
            // Booleans are stored as 1 or 0, and every reader in this class treats only 1 as true.
            ps.setInt(5, description.isTransparentProxy() ? 1 : 0);
            Contact contact = description.getResponsiblePerson();
            // A supplied contact gets a random UUID when it has none, and saveContact replaces any
            // stored row with that id. Without one, the contact already linked to the current
            // user's SR_USER row is reused, and CONTACT_ID stays NULL when the user has none.
            if (contact != null) {
                if (StringUtil.isNullOrEmpty(contact.getId()))
                    contact.setId(UUID.randomUUID().toString());
                ps.setString(6, contact.getId());
                saveContact(contact, conn);
            } else {
                String userId = UserLoginManager.getCurrentUserStatus()
                        .getUserId();
                String contactId = getContactIdOfCurrentUsr(userId, conn);
                if (contactId == null)
                    ps.setNull(6, Types.VARCHAR);
                else
                    ps.setString(6, contactId);
            }
            ps.setString(7, ServiceStatus.PENDING.name());
            ps.setInt(8, description.isDistributedService() ? 1 : 0);

            String sourceSRRouteName = description.getSourceSRRouteName();
            // A missing source route is stored as an empty string, not NULL, so readers get ""
            // back for locally registered services.
            if (StringUtil.isNullOrEmpty(sourceSRRouteName))
                sourceSRRouteName = "";
            ps.setString(9, sourceSRRouteName);
            ps.setString(10, description.getDescription());
            // Registration and last-modify times come from two Date objects, so they can differ by
            // a few milliseconds.
            ps.setTimestamp(11, new Timestamp(new Date().getTime()));
            ps.setTimestamp(12, new Timestamp(new Date().getTime()));
            // Categories are stored twice: as the comma-joined CATEGORY_ID column (["a","b"]
            // becomes "a,b,") and as SR_WS_TO_CATEGORY link rows written by saveCategories. The
            // read methods use the link rows.
            ps.setString(13, getCategoryIds(description.getCategories()));
            ps.execute();
            // The service row is inserted first and its dependent rows after it. Both helpers
            // start by deleting rows for this WS_ID, so leftovers from an earlier registration
            // under the same id are replaced.
            saveCategories(description, conn);
            saveWSDL(wsdl, description.getId(), conn);

            // 注册人具有所有权
            Resource resource = new Resource(description.getId(),
                    ResourceType.WEB_SERVICE);
            // Ownership is granted only after every insert has succeeded. Later the OWNER object
            // permission alone lets this user view, update, delete and approve the service.
            PermissionManagerImpl.addObjectOwnerPermission(resource);
        } catch (SQLException e) {
            // Only SQLException is wrapped here. SRException from helpers such as
            // addObjectOwnerPermission passes through unchanged.
            throw new SRException("注册服务失败：" + description, e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    /**
     * Appends a comma after every id, including the last, so ["c1","c2"] gives "c1,c2,". A null or
     * empty list gives "", so this path never writes NULL into CATEGORY_ID.
     */
    private String getCategoryIds(List<String> categoryIds) {
        StringBuilder sb = new StringBuilder();
        if (categoryIds != null) {
            for (String id : categoryIds)
                sb.append(id).append(",");
        }
        return sb.toString();
    }

    /**
     * Merges route names before saving, keeping every route the service already had. New names not
     * yet present come first, then the old list is appended. For example, old "r1,r2" and new
     * "r2,r3" leave [r3] after removeAll and [r3,r1,r2] after addAll, which is stored as
     * "r3,r1,r2". The merged description and the WSDL are then saved through the public update
     * methods.
     */
    private void updateService(ServiceDescription desc, WSDLInfo wsdl)
            throws SRException {
        // getServiceDescription applies the view check. A caller allowed to register but not to
        // view gets an SRException here, before anything is changed.
        ServiceDescription oldDesc = getServiceDescription(desc.getId());
        List<String> oldRouteNames = StringUtil.stringToList(
                oldDesc.getRouteName(), ",");
        List<String> newRouteNames = StringUtil.stringToList(
                desc.getRouteName(), ",");
        newRouteNames.removeAll(oldRouteNames);
        newRouteNames.addAll(oldRouteNames);
        desc.setRouteName(StringUtil.listToString(newRouteNames, ","));
        updateServiceDescription(desc);
        updateWSDLInfo(desc.getId(), desc.getName(), wsdl);
    }

    /**
     * Replaces all WSDL rows of a service. The main file is written with IS_MAIN_FILE=1 and each
     * reference file with 0, and getWSDLInfo uses exactly that flag to tell them apart. The caller
     * owns the connection; only the statement is closed here.
     */
    private void saveWSDL(WSDLInfo wsdl, String wsId, Connection conn)
            throws SQLException {
        // Deleting first means that saving the same service again does not leave duplicate or
        // stale reference files.
        JDBCUtil.execute(conn, "DELETE FROM SR_WSDL WHERE WS_ID=?",
                new Object[] { wsId });
        PreparedStatement ps = conn
                .prepareStatement("INSERT INTO SR_WSDL(WS_ID,IS_MAIN_FILE,FILE_NAME,CONTENT) VALUES(?,?,?,?)");
        try {
            ps.setString(1, wsId);
            ps.setInt(2, 1);
            ps.setString(3, wsdl.getFileName());
            ps.setBytes(4, wsdl.getContent());
            ps.addBatch();
            // The reference-file map is iterated directly, so it must not be null. An empty map
            // leaves only the main file in the batch.
            Set<Map.Entry<String, byte[]>> referenceFiles = wsdl
                    .getReferenceFiles().entrySet();
            for (Map.Entry<String, byte[]> entry : referenceFiles) {
                ps.setString(1, wsId);
                ps.setInt(2, 0);
                ps.setString(3, entry.getKey());
                ps.setBytes(4, entry.getValue());
                ps.addBatch();
            }
            // A single executeBatch sends the main file and all reference files together.
            ps.executeBatch();
        } finally {
            JDBCUtil.close(ps);
        }
    }

    /**
     * Upserts a contact by deleting any row with the same id and inserting all six columns again.
     * Fields that are null on the passed contact end up null in the table instead of keeping the
     * old values.
     */
    private void saveContact(Contact contact, Connection conn)
            throws SQLException {
        String qrySql = "SELECT CONTACT_ID FROM SR_CONTACT WHERE CONTACT_ID=?";
        boolean isExist = JDBCUtil.isExistRecords(conn, qrySql,
                new Object[] { contact.getId() });
        if (isExist) {
            String delSql = "DELETE FROM SR_CONTACT WHERE CONTACT_ID=?";
            JDBCUtil.executeUpdate(conn, delSql, new String[] { contact.getId() });
        }
        String sql = "INSERT INTO SR_CONTACT(CONTACT_ID,PERSON_NAME,PHONE,EMAIL,ADDRESS,DESCRIPTION)"
                + " VALUES(?,?,?,?,?,?)";
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, contact.getId());
            ps.setString(2, contact.getPersonName());
            ps.setString(3, contact.getPhone());
            ps.setString(4, contact.getEmail());
            ps.setString(5, contact.getAddress());
            ps.setString(6, contact.getDescription());
            ps.execute();
        } finally {
            JDBCUtil.close(ps);
        }
    }

    /**
     * Returns the CONTACT_ID of the first SR_USER row for the user. It returns null when no row
     * matches, and also when the matched row has a NULL contact.
     */
    private String getContactIdOfCurrentUsr(String usrId, Connection conn)
            throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT CONTACT_ID FROM SR_USER WHERE USER_ID=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, usrId);
            rs = ps.executeQuery();
            if (!rs.next())
                return null;
            return rs.getString(1);
        } finally {
            JDBCUtil.close(rs, ps);
        }
    }

    /**
     * Replaces the service's category links. The delete runs before the empty check, so a null or
     * empty category list clears every link. The early return inside try still reaches finally and
     * closes the statement.
     */
    private void saveCategories(ServiceDescription description, Connection conn)
            throws SQLException {
        JDBCUtil.execute(conn,
                "DELETE FROM SR_WS_TO_CATEGORY WHERE WS_ID=?",
                new Object[] { description.getId() });
        PreparedStatement ps = conn
                .prepareStatement("INSERT INTO SR_WS_TO_CATEGORY(WS_ID,CATEGORY_ID)"
                        + " VALUES(?,?)");
        try {
            List<String> categories = description.getCategories();
            if (categories == null || categories.size() == 0)
                return;
            for (String category : categories) {
                ps.setString(1, description.getId());
                ps.setString(2, category);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            JDBCUtil.close(ps);
        }
    }

    /**
     * Loads one service by id and throws SRException when no row matches. The view check needs
     * ORG_ID from the row, so it runs after the query. It passes with ADMINISTRATOR or
     * VIEW_WEB_SERVICE system-wide, VIEW_WEB_SERVICE on the organization, or OWNER of this
     * service.
     */
    @Override
    public ServiceDescription getServiceDescription(String wsId)
            throws SRException {
        ServiceDescription desc = new ServiceDescription();

        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WEB_SERVICE WHERE WS_ID=?");
            ps.setString(1, wsId);
            rs = ps.executeQuery();
            // This SRException is not caught by the SQLException handler and reaches the caller as
            // thrown; finally still closes rs, ps and conn.
            if (!rs.next())
                throw new SRException("服务：" + wsId + "不存在");
            desc.setId(wsId);
            desc.setOrgId(rs.getString("ORG_ID"));
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.ADMINISTRATOR, Permission.VIEW_WEB_SERVICE)
                    && !OrganizationManagerImpl.recursionCheckPermission(
                            desc.getOrgId(), Permission.VIEW_WEB_SERVICE)
                    && !PermissionUtil.hasObjectPermissions(
                            Permission.OWNER,
                            new Resource(wsId, ResourceType.WEB_SERVICE)))
                throw new SRException("用户没有权限查看服务");
            desc.setName(rs.getString("NAME"));
            desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
            // valueOf throws IllegalArgumentException when STATUS holds a name that is not a
            // ServiceStatus constant, and that unchecked exception is not wrapped here.
            desc.setStatus(ServiceStatus.valueOf(rs.getString("STATUS")));
            desc.setRouteName(rs.getString("ROUTE_NAME"));
            desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
            desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
            desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
            desc.setDescription(rs.getString("DESCRIPTION"));
            desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
            desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
            desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
            desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
            String contactId = rs.getString("CONTACT_ID");
            // The contact is read through the same open connection, so it belongs to the same read
            // as the service row.
            if (!StringUtil.isNullOrEmpty(contactId))
                desc.setResponsiblePerson(UserMangerImpl.getContact(contactId,
                        conn));
            setCategories(desc, conn);
            // Operations are computed with a null status, so the PROCESSING restriction in
            // setServiceOperations does not apply to single-service reads.
            setServiceOperations(desc, null);
        } catch (SQLException e) {
            throw new SRException("查询服务失败：" + wsId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return desc;
    }

    /**
     * Lists APPROVED services of one organization. Access passes with the given permission or
     * ADMINISTRATOR system-wide, or with OWNER or the given permission on the organization;
     * otherwise the result is an immutable empty list. Unlike the other list methods, it does not
     * attach allowed operations.
     */
    public List<ServiceDescription> listServicesByOrgAndPermission(
            String orgId, Permission permission) throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(permission,
                Permission.ADMINISTRATOR)
                && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                        Permission.OWNER, permission))
            return Collections.emptyList();

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        // The status filter is fixed to APPROVED whatever permission is passed in.
        String sql = "SELECT * FROM SR_WEB_SERVICE WHERE ORG_ID=? AND STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, orgId);
            ps.setString(2, ServiceStatus.APPROVED.name());
            rs = ps.executeQuery();
            while (rs.next()) {
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                services.add(desc);
            }
        } catch (SRException e) {
            throw new SRException(e);
        } catch (SQLException e) {
            throw new SRException("查询组织下服务失败：" + orgId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
    }

    /**
     * Lists APPROVED services linked to a category. Callers without system-wide rights are
     * filtered row by row against each service's own organization, so one category can return
     * services from some organizations and not others.
     */
    public List<ServiceDescription> listServicesByCateAndPermission(
            String categoryId, Permission permission) throws SRException {
        boolean hasSysPermission = false;
        if (PermissionUtil.hasAnySystemPermission(permission,
                Permission.ADMINISTRATOR))
            hasSysPermission = true;

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        String sql = "SELECT W.* FROM SR_WEB_SERVICE W,SR_WS_TO_CATEGORY C"
                + " WHERE C.CATEGORY_ID=? AND W.WS_ID=C.WS_ID AND W.STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, categoryId);
            ps.setString(2, ServiceStatus.APPROVED.name());
            rs = ps.executeQuery();
            while (rs.next()) {
                // recursionCheckPermission runs once for every row without system rights, so the
                // cost grows with the number of services in the category.
                if (!hasSysPermission) {
                    String orgId = rs.getString("ORG_ID");
                    if (!OrganizationManagerImpl.recursionCheckPermission(
                            orgId, Permission.OWNER, permission))
                        continue;
                }
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                // Operations are computed for APPROVED, matching the status filter of the query.
                setServiceOperations(desc, ServiceStatus.APPROVED);
                services.add(desc);
            }
        } catch (SQLException e) {
            throw new SRException("查询类别下服务失败：" + categoryId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
    }

    /**
     * The status decides which permission applies: APPROVED needs VIEW_WEB_SERVICE, and any other
     * status, such as PENDING, needs CHECK_WEB_SERVICE. Each form is checked system-wide or,
     * together with OWNER, on the organization. A denied caller gets an immutable empty list
     * without a database query.
     */
    @Override
    public List<ServiceDescription> listServicesByOrgAndStatus(String orgId,
            ServiceStatus status) throws SRException {
        if (status == ServiceStatus.APPROVED) {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.VIEW_WEB_SERVICE))
                return Collections.emptyList();
        } else {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.CHECK_WEB_SERVICE))
                return Collections.emptyList();
        }

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_WEB_SERVICE WHERE ORG_ID=? AND STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, orgId);
            // The status name is bound as text, matching how publishService and approveService
            // write STATUS.
            ps.setString(2, status.name());
            rs = ps.executeQuery();
            while (rs.next()) {
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                // Operations are computed with the requested status, so for PROCESSING services
                // approve and delete are removed.
                setServiceOperations(desc, status);
                services.add(desc);
            }
        } catch (SRException e) {
            throw new SRException(e);
        } catch (SQLException e) {
            throw new SRException("查询组织下服务失败：" + orgId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
    }

    /**
     * Category version of listServicesByOrgAndStatus. The system-wide check is made once; without
     * it, each row is checked against its own organization using VIEW_WEB_SERVICE for APPROVED and
     * CHECK_WEB_SERVICE otherwise.
     */
    @Override
    public List<ServiceDescription> listServicesByCateAndStatus(
            String categoryId, ServiceStatus status) throws SRException {
        boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasAnySystemPermission(
                Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR))
            hasSysPermission = true;

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        String sql = "SELECT W.* FROM SR_WEB_SERVICE W,SR_WS_TO_CATEGORY C"
                + " WHERE C.CATEGORY_ID=? AND W.WS_ID=C.WS_ID AND W.STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, categoryId);
            ps.setString(2, status.name());
            rs = ps.executeQuery();
            while (rs.next()) {
                // Skipping rows here, not in SQL, means the returned list can be shorter than the
                // number of rows in the category.
                if (!hasSysPermission) {
                    String orgId = rs.getString("ORG_ID");
                    if (status == ServiceStatus.APPROVED) {
                        if (!OrganizationManagerImpl.recursionCheckPermission(
                                orgId, Permission.OWNER,
                                Permission.VIEW_WEB_SERVICE))
                            continue;
                    } else if (!OrganizationManagerImpl.recursionCheckPermission(
                            orgId, Permission.OWNER, Permission.CHECK_WEB_SERVICE))
                        continue;
                }
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                setServiceOperations(desc, status);
                services.add(desc);
            }
        } catch (SQLException e) {
            throw new SRException("查询类别下服务失败：" + categoryId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
    }
    
    
    /**
     * Lists services with the given status across all organizations. The permission rule and
     * per-row organization filter are the same as in listServicesByCateAndStatus.
     */
    public List<ServiceDescription> listServicesByStatus(
            ServiceStatus status) throws SRException {
    	boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasAnySystemPermission(
                Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR))
            hasSysPermission = true;

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_WEB_SERVICE" +
        				" WHERE STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
          
            ps.setString(1, status.name());
            
            rs = ps.executeQuery();
            while (rs.next()) {
                if (!hasSysPermission) {
                    String orgId = rs.getString("ORG_ID");
                    if (status == ServiceStatus.APPROVED) {
                        if (!OrganizationManagerImpl.recursionCheckPermission(
                                orgId, Permission.OWNER,
                                Permission.VIEW_WEB_SERVICE))
                            continue;
                    } else if (!OrganizationManagerImpl.recursionCheckPermission(
                            orgId, Permission.OWNER, Permission.CHECK_WEB_SERVICE))
                        continue;
                }
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                setServiceOperations(desc, status);
                services.add(desc);
            }
        } catch (SQLException e) {
            throw new SRException("查询服务失败,状态："+status.name(), e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
    }

    /**
     * Appends to the lists already held by desc instead of replacing them. Ids and names are added
     * in the same order, so index i of getCategories pairs with index i of getCategoryNames. A
     * link whose category has no SR_CATEGORY row is dropped by the join.
     */
    private void setCategories(ServiceDescription desc, Connection conn)
            throws SQLException {
        PreparedStatement ps = conn
                .prepareStatement("SELECT A.CATEGORY_ID, B.NAME FROM SR_WS_TO_CATEGORY A, SR_CATEGORY B"
                		+ " WHERE WS_ID=? AND A.CATEGORY_ID=B.CATEGORY_ID");
        ResultSet rs = null;
        try {
            ps.setString(1, desc.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
            	desc.getCategories().add(rs.getString("CATEGORY_ID"));
            	desc.getCategoryNames().add(rs.getString("NAME"));
            }
        } finally {
            JDBCUtil.close(rs, ps);
        }
    }
    
    /**
     * 服务名不为空时追加按名称模糊查询的条件.
     * <p/>
     * @param sql 完整的SQL.
     * @param serviceName 服务名.
     * @return  追加条件后的SQL.
     */
    private String parseSql(String sql, String serviceName) {
    	// Passing a null organization list means no organization clause is added, only the
    	// optional name filter.
    	return parseSql(sql, serviceName, null);
    }
    
    /**
     * Appends the optional name filter and then the organization filter. The LIKE placeholder
     * follows the base placeholders, which is where setStatement and setPageStatement bind the
     * pattern. A non-empty list adds literal quoted ids; for example, [o1,o2] appends AND ORG_ID
     * IN ('o1','o2').
     */
    private String parseSql(String sql, String serviceName, List<String> orgIds) {
    	if (!StringUtil.isNullOrEmpty(serviceName)) {
    		sql += " AND NAME LIKE ? ";
    	}
    	// A null list means the caller has system-wide rights and needs no organization filter.
    	if (orgIds != null && orgIds.size() > 0) {
    		sql += "AND ORG_ID IN (";
	    	for (int i = 0; i < orgIds.size(); i++) {
	    		if (i < orgIds.size() -1) {
	    			sql += "'"+orgIds.get(i)+"',";
	    		} else {
	    			sql += "'"+orgIds.get(i)+"')";
	    		}
	    	}
    	} else if (orgIds != null && orgIds.size() == 0) {
    		sql += "AND 1=0";
    	}
    	return sql;
    }
    
    /**
     * Wraps the query in the paging SQL for the system database type, ordered by the one given
     * column. Failure to determine the database type becomes an SRException.
     */
    private String parsePageSQLString(String sql, long currentpage,
            long pagesize, SortOrder order, String sortfile)
            throws SRException {
        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new SRException(
                    "executeWSInvokeLogQuery error while get db connection.", e);
        }
        return LoadTemplateSqlConfig.parsePageSQLStringByDBType(sql,
                currentpage, pagesize, dbType, order, new String[] { sortfile });
    }
    
    /**
     * Binds parameters for count queries that start with an id and a status placeholder. The name
     * pattern goes at index 3 only when parseSql added the LIKE clause; for example, "order" is
     * bound as "%order%". The same emptiness test is used in both places so the indices match.
     */
    private void setStatement(PreparedStatement ps, String objId, ServiceStatus status, String serviceName)
    	throws SQLException {
    	ps.setString(1, objId);
    	ps.setString(2, status.name());
    	if (!StringUtil.isNullOrEmpty(serviceName)) {
    		ps.setString(3, "%"+serviceName+"%");
    	}
    }
    
    /**
     * Same as the overload above for queries whose only base placeholder is STATUS, so the pattern
     * moves to index 2.
     */
    private void setStatement(PreparedStatement ps, ServiceStatus status, String serviceName)
        	throws SQLException {
        	ps.setString(1, status.name());
        	if (!StringUtil.isNullOrEmpty(serviceName)) {
        		ps.setString(2, "%"+serviceName+"%");
        	}
    	   	
    }
    
    /**
     * Passes the same values, in the same order as setStatement, to
     * LoadTemplateSqlConfig.setPageSqlStatement, which binds them against the paged SQL for the
     * current database type.
     */
    private void setPageStatement(PreparedStatement ps, String objId, ServiceStatus status, String serviceName)
			throws SRException, SQLException {
		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {
			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}
    	if (StringUtil.isNullOrEmpty(serviceName)) {
			LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, new Object[] {
				objId, status.name()
			});
		} else {
			LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, new Object[] {
					objId, status.name(), "%"+serviceName+"%"
			});
		}
    }
    
    /**
     * Paged counterpart of the status-only setStatement; the values are the status name and, when
     * a name is given, the %name% pattern.
     */
    private void setPageStatement(PreparedStatement ps, ServiceStatus status, String serviceName)
			throws SRException, SQLException {
		DBType dbType = null;
		try {
			dbType = DataSourceUtil.getSysDBType();
		} catch (ESBException e) {
			throw new SRException(
					"executeWSInvokeLogQuery error while get db connection.", e);
		}
		if (StringUtil.isNullOrEmpty(serviceName)) {
	    	LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, new Object[] {
	    			status.name()
	    	});
    	} else {
    		LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, new Object[] {
    				status.name(), "%"+serviceName+"%"
    		});
    	}
    }
    
    /**
     * The statistics rows read from the database for the given services, in their order: the
     * fallback when a route's own statistics cannot be had.
     */
    private static List<WebServiceStatisticInfo> storedInfos(List<String> serviceIds,
            Map<String, WebServiceStatisticInfo> stored) {
        // The ids come from the same result loop that fills the map, so each lookup finds the row
        // built there. Only id, name and identification are set on those rows.
        List<WebServiceStatisticInfo> infos = new ArrayList<WebServiceStatisticInfo>();
        for (String id : serviceIds)
            infos.add(stored.get(id));
        return infos;
    }

    /**
     * Reads every organization and keeps the ones for which recursionCheckPermission passes with
     * the given permissions. It makes one check per organization and returns an empty list when
     * none qualify; parseSql turns that empty list into AND 1=0. The caller owns the connection.
     */
    private List<String> listOrgIds(Connection conn, Permission... permissions)
			throws SRException {
		List<String> orgIds = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT ORG_ID FROM SR_ORGANIZATION");
			rs = ps.executeQuery();
			while (rs.next()) {
				String orgId = rs.getString("ORG_ID");
				if (OrganizationManagerImpl.recursionCheckPermission(orgId, permissions))
					orgIds.add(orgId);
			}
		} catch (SQLException e) {
			throw new SRException("查询组织失败", e);
		} finally {
			JDBCUtil.close(rs, ps);
		}
		return orgIds;
	}
    
    /**
     * Counts an organization's services with the given status, optionally filtered by a name
     * substring. The permission rule is the same as in listServicesByOrgAndStatus, and a denied
     * caller gets 0 without a query. parseCountSQLString turns the SELECT * into a count query
     * whose total is read from COUNTS.
     */
    public long countServicesByOrgAndStatus(String serviceName, String orgId, ServiceStatus status) throws SRException {
    	if (status == ServiceStatus.APPROVED) {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.VIEW_WEB_SERVICE))
                return 0L;
        } else {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.CHECK_WEB_SERVICE))
                return 0L;
        }
    	Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_WEB_SERVICE WHERE ORG_ID=? AND STATUS=?";
        long count = 0L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	// The name filter is appended before the count conversion, so the count covers the
        	// same rows as listPageServicesByOrgAndStatus.
        	sql = parseSql(sql, serviceName);
        	ps = conn.prepareStatement(LoadTemplateSqlConfig.parseCountSQLString(sql));
        	setStatement(ps, orgId, status, serviceName);
        	rs = ps.executeQuery();
        	if (rs.next()) {
        		count = rs.getLong(COUNTS);
        	}
        } catch (SQLException e) {
        	throw new SRException("查询组织下服务总数失败,状态："+status.name()+"组织id："+orgId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return count;
    }
    
    /**
     * Counts services in a category with the given status. For non-approved statuses, system-wide
     * access here needs ADMINISTRATOR, or VIEW_WEB_SERVICE together with DELETE_WEB_SERVICE or
     * CHECK_WEB_SERVICE. Without it, the allowed organizations go into the SQL, using the same
     * rule and filter as listPageServicesByCateAndStatus.
     */
    public long countServicesByCateAndStatus(String serviceName, String categoryId,
			ServiceStatus status) throws SRException {
		boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasSystemPermission(
        		Permission.ADMINISTRATOR) || (PermissionUtil.hasSystemPermission(
				Permission.VIEW_WEB_SERVICE) && PermissionUtil.hasAnySystemPermission(
					Permission.DELETE_WEB_SERVICE, Permission.CHECK_WEB_SERVICE))) {
            hasSysPermission = true;
        }
        List<String> permissionOrgIds = null;

        Connection conn = SRService.createConnection();
        long count = 0L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	// The organization list is built on the same connection before the SQL text, because
        	// parseSql needs it to write the IN or 1=0 clause.
        	if (!hasSysPermission) {
        		if (status == ServiceStatus.APPROVED) {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.VIEW_WEB_SERVICE);
				} else {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.CHECK_WEB_SERVICE);
				}
        	}
            String sql = "SELECT W.* FROM SR_WEB_SERVICE W,SR_WS_TO_CATEGORY C WHERE C.CATEGORY_ID=?"
            	+ " AND W.WS_ID=C.WS_ID AND W.STATUS=?";
            
            sql = parseSql(sql, serviceName, permissionOrgIds);
            ps = conn.prepareStatement(LoadTemplateSqlConfig.parseCountSQLString(sql));
            // categoryId takes the first placeholder, in the slot setStatement names objId.
            setStatement(ps, categoryId, status, serviceName);
            rs = ps.executeQuery();
            if (rs.next()) {
    			count = rs.getLong(COUNTS);
    		}
        } catch (SQLException e) {
            throw new SRException("查询类别下服务总数失败,状态："+status.name()+"类别id："+categoryId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return count;
	}
    
    /**
     * Counts services with the given status across all organizations, using the same system-wide
     * rule and organization filter as listPageServicesByStatus.
     */
    public long countServicesByStatus(String serviceName,
			ServiceStatus status) throws SRException {
		boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasSystemPermission(
        		Permission.ADMINISTRATOR) || (PermissionUtil.hasSystemPermission(
				Permission.VIEW_WEB_SERVICE) && PermissionUtil.hasAnySystemPermission(
					Permission.DELETE_WEB_SERVICE, Permission.CHECK_WEB_SERVICE))) {
            hasSysPermission = true;
        }
        List<String> permissionOrgIds = null;

        Connection conn = SRService.createConnection();
        long count = 0L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	if (!hasSysPermission) {
        		if (status == ServiceStatus.APPROVED) {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.VIEW_WEB_SERVICE);
				} else {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.CHECK_WEB_SERVICE);
				}
        	}
            String sql = "SELECT * FROM SR_WEB_SERVICE WHERE STATUS=?";
            
            sql = parseSql(sql, serviceName, permissionOrgIds);
            ps = conn.prepareStatement(LoadTemplateSqlConfig.parseCountSQLString(sql));
            setStatement(ps, status, serviceName);
            rs = ps.executeQuery();
            if (rs.next()) {
    			count = rs.getLong(COUNTS);
    		}
        } catch (SQLException e) {
            throw new SRException("查询服务失败,状态："+status.name(), e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return count;
	}
    
    /**
     * Returns one page of an organization's services with the given status, optionally filtered by
     * name. A denied caller gets a new, mutable, empty list. Any other failure except SRException
     * is wrapped with the organization id in the message.
     */
    public List<ServiceDescription> listPageServicesByOrgAndStatus(String serviceName,
			String orgId, ServiceStatus status, int currentpage, int pagesize)
			throws SRException {
    	if (status == ServiceStatus.APPROVED) {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.VIEW_WEB_SERVICE))
                return new ArrayList<ServiceDescription>();
        } else {
            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.CHECK_WEB_SERVICE))
                return new ArrayList<ServiceDescription>();
        }

        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        Connection conn = SRService.createConnection();
        String sql = "SELECT * FROM SR_WEB_SERVICE WHERE ORG_ID=? AND STATUS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	sql = parseSql(sql, serviceName);
        	String pageSql;
        	// Approved services are ordered by approval time, newest first. Others have no
        	// APPROVE_DATE yet, since only approveService sets it, so they are ordered by
        	// registration time instead.
        	if (status == ServiceStatus.APPROVED) {
        		pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "APPROVE_DATE");
			} else {
				pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "REGIST_DATE");
			}
			ps = conn.prepareStatement(pageSql);
			// Binds orgId, status and, when given, the %name% pattern in the order parseSql laid
			// out the placeholders.
			setPageStatement(ps, orgId, status, serviceName);
			rs = ps.executeQuery();
			 while (rs.next()) {
	                ServiceDescription desc = new ServiceDescription();
	                desc.setId(rs.getString("WS_ID"));
	                desc.setOrgId(rs.getString("ORG_ID"));
	                desc.setName(rs.getString("NAME"));
	                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
	                desc.setRouteName(rs.getString("ROUTE_NAME"));
	                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
	                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
	                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
	                desc.setDescription(rs.getString("DESCRIPTION"));
	                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
	                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
	                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
	                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
	                String contactId = rs.getString("CONTACT_ID");
	                if (!StringUtil.isNullOrEmpty(contactId))
	                    desc.setResponsiblePerson(UserMangerImpl.getContact(
	                            contactId, conn));
	                setCategories(desc, conn);
	                setServiceOperations(desc, status);
	                services.add(desc);
	            }
        } catch (SRException e) {
            throw new SRException(e);
        } catch (Exception e){
        	throw new SRException("查询组织下服务失败：" + orgId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }

        return services;
	}
    
    /**
     * Paged counterpart of countServicesByCateAndStatus, with the same permission rule and the
     * same SQL-level organization filter, so page contents and total agree.
     */
    public List<ServiceDescription> listPageServicesByCateAndStatus(String serviceName,
			String categoryId, ServiceStatus status, int currentpage,
			int pagesize) throws SRException {
		boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasSystemPermission(
        		Permission.ADMINISTRATOR) || (PermissionUtil.hasSystemPermission(
				Permission.VIEW_WEB_SERVICE) && PermissionUtil.hasAnySystemPermission(
					Permission.DELETE_WEB_SERVICE, Permission.CHECK_WEB_SERVICE))) {
            hasSysPermission = true;
        }
        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        List<String> permissionOrgIds = null;
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	if (!hasSysPermission) {
        		if (status == ServiceStatus.APPROVED) {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.VIEW_WEB_SERVICE);
				} else {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.CHECK_WEB_SERVICE);
				}
        	}
        	String sql = "SELECT W.* FROM SR_WEB_SERVICE W,SR_WS_TO_CATEGORY C"
                + " WHERE C.CATEGORY_ID=? AND W.WS_ID=C.WS_ID AND W.STATUS=?";
        	sql = parseSql(sql, serviceName, permissionOrgIds);
        	String pageSql;
        	if (status == ServiceStatus.APPROVED) {
        		pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "APPROVE_DATE");
			} else {
				pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "REGIST_DATE");
			}
			ps = conn.prepareStatement(pageSql);
			setPageStatement(ps, categoryId, status, serviceName);
			rs = ps.executeQuery();
			while (rs.next()) {
                ServiceDescription desc = new ServiceDescription();
                desc.setId(rs.getString("WS_ID"));
                desc.setOrgId(rs.getString("ORG_ID"));
                desc.setName(rs.getString("NAME"));
                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
                desc.setRouteName(rs.getString("ROUTE_NAME"));
                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
                desc.setDescription(rs.getString("DESCRIPTION"));
                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
                String contactId = rs.getString("CONTACT_ID");
                if (!StringUtil.isNullOrEmpty(contactId))
                    desc.setResponsiblePerson(UserMangerImpl.getContact(
                            contactId, conn));
                setCategories(desc, conn);
                // Operations are computed with the requested status, so a PROCESSING service never
                // offers approve or delete here.
                setServiceOperations(desc, status);
                services.add(desc);
            }
        } catch (Exception e) {
            throw new SRException("查询服务失败,状态："+status.name(), e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return services;
	}
    
    /**
     * Paged list of services with the given status across all organizations. It uses the same
     * permission rule and organization filter as countServicesByStatus, ordered by APPROVE_DATE
     * for APPROVED and by REGIST_DATE otherwise.
     */
    public List<ServiceDescription> listPageServicesByStatus(String serviceName,
			ServiceStatus status, int currentpage, int pagesize)
			throws SRException {
    	boolean hasSysPermission = false;
        if (status == ServiceStatus.APPROVED) {
            if (PermissionUtil.hasAnySystemPermission(
                    Permission.VIEW_WEB_SERVICE, Permission.ADMINISTRATOR))
                hasSysPermission = true;
        } else if (PermissionUtil.hasSystemPermission(
        		Permission.ADMINISTRATOR) || (PermissionUtil.hasSystemPermission(
				Permission.VIEW_WEB_SERVICE) && PermissionUtil.hasAnySystemPermission(
					Permission.DELETE_WEB_SERVICE, Permission.CHECK_WEB_SERVICE))) {
            hasSysPermission = true;
        }
        List<ServiceDescription> services = new ArrayList<ServiceDescription>();
        List<String> permissionOrgIds = null;
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	if (!hasSysPermission) {
        		if (status == ServiceStatus.APPROVED) {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.VIEW_WEB_SERVICE);
				} else {
					permissionOrgIds = listOrgIds(conn, Permission.OWNER,
							Permission.CHECK_WEB_SERVICE);
				}
        	}
        	String sql = "SELECT * FROM SR_WEB_SERVICE WHERE STATUS=?";
            sql = parseSql(sql, serviceName, permissionOrgIds);
            String pageSql;
            if (status == ServiceStatus.APPROVED) {
    			pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "APPROVE_DATE");
    		} else {
    			pageSql = parsePageSQLString(sql, currentpage, pagesize, SortOrder.DESC, "REGIST_DATE");
    		}
            ps = conn.prepareStatement(pageSql);
			// The status-only binder is used because the base query has no id placeholder.
			setPageStatement(ps,status, serviceName);
			rs = ps.executeQuery();
			while (rs.next()) {
	                ServiceDescription desc = new ServiceDescription();
	                desc.setId(rs.getString("WS_ID"));
	                desc.setOrgId(rs.getString("ORG_ID"));
	                desc.setName(rs.getString("NAME"));
	                desc.setIdentification(rs.getString("WS_IDENTIFICATION"));
	                desc.setRouteName(rs.getString("ROUTE_NAME"));
	                desc.setTransparentProxy(rs.getInt("TRANSPARENT_PROXY") == 1);
	                desc.setDistributedService(rs.getInt("IS_DISTRIBUTED") == 1);
	                desc.setSourceSRRouteName(rs.getString("SOUCE_SR_ROUTE_NAME"));
	                desc.setDescription(rs.getString("DESCRIPTION"));
	                desc.setRegistDate(rs.getTimestamp("REGIST_DATE"));
	                desc.setLastModify(rs.getTimestamp("LAST_MODIFY_DATE"));
	                desc.setApproveOpinion(rs.getString("APPROVE_OPINION"));
	                desc.setApproveDate(rs.getTimestamp("APPROVE_DATE"));
	                String contactId = rs.getString("CONTACT_ID");
	                if (!StringUtil.isNullOrEmpty(contactId))
	                    desc.setResponsiblePerson(UserMangerImpl.getContact(
	                            contactId, conn));
	                setCategories(desc, conn);
	                setServiceOperations(desc, status);
	                services.add(desc);
	            }
        } catch (Exception e) {
            throw new SRException("查询服务失败,状态："+status.name(), e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        
        
        return services;
	}

    /**
     * Rebuilds the WSDLInfo stored by saveWSDL. The row flagged "1" supplies the main file name
     * and content, and every other row is added to the reference files under its file name.
     */
    @Override
    public WSDLInfo getWSDLInfo(String wsId) throws SRException {
        WSDLInfo info = new WSDLInfo();
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WSDL WHERE WS_ID=?");
            ps.setString(1, wsId);
            rs = ps.executeQuery();
            boolean error = true;
            while (rs.next()) {
                String isMainFile = rs.getString("IS_MAIN_FILE");
                // The flag is compared as a string, so the stored value must read back as "1". If
                // several rows carry the flag, the last row read wins.
                if (isMainFile.equals("1")) {
                    info.setFileName(rs.getString("FILE_NAME"));
                    info.setContent(rs.getBytes("CONTENT"));
                    error = false;
                } else {
                    String fileName = rs.getString("FILE_NAME");
                    byte[] content = rs.getBytes("CONTENT");
                    info.getReferenceFiles().put(fileName, content);
                }
            }
            // Throws SRException when no main file row exists, and also when the service has no
            // WSDL rows at all.
            if (error)
                throw new SRException("获取WSDL失败：" + wsId);
        } catch (SQLException e) {
            throw new SRException("获取WSDL失败：" + wsId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
        return info;
    }

    /**
     * Deletes a service and its dependent rows. The caller needs ADMINISTRATOR or
     * DELETE_WEB_SERVICE system-wide, DELETE_WEB_SERVICE on the organization, or OWNER of the
     * service. Deletion order is contact, WSDL, category links, the service row, then its object
     * permissions, and the RemoveServiceEvent is raised last.
     */
    @Override
    public void removeService(String wsId) throws SRException {
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String orgId = "";
        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WEB_SERVICE WHERE WS_ID=?");
            ps.setString(1, wsId);
            rs = ps.executeQuery();
            if (rs.next())
                orgId = rs.getString("ORG_ID");
            else
                throw new SRException("查询不到要删除的服务");

            if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
                    Permission.DELETE_WEB_SERVICE)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.DELETE_WEB_SERVICE)
                    && !PermissionUtil.hasObjectPermissions(Permission.OWNER,
                            new Resource(wsId, ResourceType.WEB_SERVICE)))
                throw new SRException("用户没有权限删除服务");

            // The full description is loaded before any delete so the event can carry it after the
            // rows are gone. This call opens its own connection and also applies the view check.
            ServiceDescription desc = getServiceDescription(wsId);
            // The first result set is still on the service row, because getServiceDescription used
            // a separate connection and statement.
            String contactId = rs.getString("CONTACT_ID");
            Object userId = JDBCUtil.executeSingleValueQuery(conn,
                    "SELECT USER_ID FROM SR_USER WHERE CONTACT_ID=?",
                    new Object[] { contactId });
            // The contact is kept when any SR_USER row refers to it, so deleting a service never
            // removes a user's own contact. A NULL contact id means there is nothing to delete.
            if (userId == null && contactId != null)
                JDBCUtil.execute(conn,
                        "DELETE FROM SR_CONTACT WHERE CONTACT_ID=?",
                        new Object[] { contactId });
            JDBCUtil.execute(conn, "DELETE FROM SR_WSDL WHERE WS_ID=?",
                    new Object[] { wsId });
            JDBCUtil.execute(conn,
                    "DELETE FROM SR_WS_TO_CATEGORY WHERE WS_ID=?",
                    new Object[] { wsId });
            JDBCUtil.execute(conn, "DELETE FROM SR_WEB_SERVICE WHERE WS_ID=?",
                    new Object[] { wsId });
            // Object permissions, including the owner grant made in publishService, are removed
            // only after the rows are deleted.
            PermissionUtil.removeAllPermissionsOfObject(wsId,
                    ResourceType.WEB_SERVICE);
            RemoveServiceEvent event = new RemoveServiceEvent();
            event.setServiceDescription(desc);
            EventManager.addEvent(event);
        } catch (Exception e) {
            throw new SRException("删除服务失败:" + wsId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Rewrites the editable columns of an existing service and replaces its category links. The
     * caller needs ADMINISTRATOR or UPDATE_WEB_SERVICE system-wide, UPDATE_WEB_SERVICE on the
     * organization, or OWNER of the service. STATUS, IS_DISTRIBUTED, SOUCE_SR_ROUTE_NAME,
     * REGIST_DATE, APPROVE_DATE and the CATEGORY_ID column are left unchanged.
     */
    @Override
    public void updateServiceDescription(ServiceDescription description)
            throws SRException {
        if (!PermissionUtil.hasAnySystemPermission(Permission.ADMINISTRATOR,
                Permission.UPDATE_WEB_SERVICE)
                && !OrganizationManagerImpl.recursionCheckPermission(
                        description.getOrgId(), Permission.UPDATE_WEB_SERVICE)
                && !PermissionUtil.hasObjectPermissions(Permission.OWNER,
                        new Resource(description.getId(),
                                ResourceType.WEB_SERVICE)))
            throw new SRException("用户没有权限修改服务");

        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        try {
            // A missing service raises the unchecked IllegalStateException, which the SQLException
            // catch below does not wrap.
            if (!JDBCUtil.isExistRecords(conn,
                    "SELECT WS_ID FROM SR_WEB_SERVICE WHERE WS_ID=?",
                    new Object[] { description.getId() }))
                throw new IllegalStateException("服务不存在:" + description);
            // Removes the service's current contact unless an SR_USER row refers to it. The IS NOT
            // NULL inside the subquery is needed because a NULL in a NOT IN list makes the test
            // unknown for every row, and then nothing would be deleted.
            JDBCUtil.execute(
                    conn,
                    "DELETE FROM SR_CONTACT WHERE CONTACT_ID=(SELECT CONTACT_ID FROM SR_WEB_SERVICE WHERE WS_ID=?)"
                            + " AND CONTACT_ID NOT IN (SELECT CONTACT_ID FROM SR_USER WHERE CONTACT_ID IS NOT NULL)",
                    new Object[] { description.getId() });
            // The links are cleared here and again inside saveCategories; both deletes run on this
            // connection before the new links are inserted.
            JDBCUtil.execute(conn,
                    "DELETE FROM SR_WS_TO_CATEGORY WHERE WS_ID=?",
                    new Object[] { description.getId() });
            String sql = "UPDATE SR_WEB_SERVICE SET ORG_ID=?,NAME=?,ROUTE_NAME=?,"
                    + "TRANSPARENT_PROXY=?,CONTACT_ID=?,"
                    + "DESCRIPTION=?,APPROVE_OPINION=?,LAST_MODIFY_DATE=?,WS_IDENTIFICATION=? WHERE WS_ID=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, description.getOrgId());
            ps.setString(2, description.getName());
            ps.setString(3, description.getRouteName());
            ps.setInt(4, description.isTransparentProxy() ? 1 : 0);
            // Unlike publishService, a missing contact clears CONTACT_ID instead of falling back
            // to the current user's contact.
            Contact contact = description.getResponsiblePerson();
            if (contact != null) {
                if (StringUtil.isNullOrEmpty(contact.getId()))
                    contact.setId(UUID.randomUUID().toString());
                ps.setString(5, contact.getId());
                saveContact(contact, conn);
            } else {
                ps.setNull(5, Types.VARCHAR);
            }
            ps.setString(6, description.getDescription());
            ps.setString(7, description.getApproveOpinion());
            ps.setTimestamp(8, new Timestamp(new Date().getTime()));
            ps.setString(9, description.getIdentification());
            ps.setString(10, description.getId());
            ps.execute();
            saveCategories(description, conn);
        } catch (SQLException e) {
            throw new SRException("更新服务失败:" + description, e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }

    /**
     * Sets only the STATUS column. The caller needs CHECK_WEB_SERVICE or ADMINISTRATOR
     * system-wide, OWNER with CHECK_WEB_SERVICE on the organization, or OWNER of the service. When
     * no row matches, orgId stays "", the organization check runs against that empty id, and the
     * UPDATE changes nothing.
     */
    public void updateServiceStatus(String wsId, ServiceStatus status)
            throws SRException {
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String orgId = "";
        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WEB_SERVICE WHERE WS_ID=?");
            ps.setString(1, wsId);
            rs = ps.executeQuery();
            if (rs.next())
                orgId = rs.getString("ORG_ID");

            if (!PermissionUtil.hasAnySystemPermission(
                    Permission.CHECK_WEB_SERVICE, Permission.ADMINISTRATOR)
                    && !OrganizationManagerImpl.recursionCheckPermission(orgId,
                            Permission.OWNER, Permission.CHECK_WEB_SERVICE)
                    && !PermissionUtil.hasObjectPermissions(Permission.OWNER,
                            new Resource(wsId, ResourceType.WEB_SERVICE)))
                throw new SRException("用户没有权限审批服务");

            JDBCUtil.execute(conn,
                    "UPDATE SR_WEB_SERVICE SET STATUS=? WHERE WS_ID=?",
                    new Object[] { status.name(), wsId });

            // Only a move to APPROVED raises AddServiceEvent; other status changes raise no event.
            if (status == ServiceStatus.APPROVED) {
                // 服务审批通过，发布事件
                AddServiceEvent event = new AddServiceEvent();
                event.setServiceId(wsId);
                EventManager.addEvent(event);
            }
        } catch (Exception e) {
            throw new SRException("更新服务状态失败:" + wsId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Requires the service row to exist, then sets NAME to serviceName and replaces the WSDL rows.
     * The DELETE here repeats the one inside saveWSDL and leaves the same result.
     */
    @Override
    public void updateWSDLInfo(String wsId, String serviceName, WSDLInfo wsdl)
            throws SRException {
        Connection conn = SRService.createConnection();

        try {
            if (!JDBCUtil.isExistRecords(conn,
                    "SELECT WS_ID FROM SR_WEB_SERVICE WHERE WS_ID=?",
                    new Object[] { wsId }))
                throw new SRException("服务不存在:" + wsId);

            JDBCUtil.execute(conn,
                    "UPDATE SR_WEB_SERVICE SET NAME=? WHERE WS_ID=?",
                    new Object[] { serviceName, wsId });

            JDBCUtil.execute(conn, "DELETE FROM SR_WSDL WHERE WS_ID=?",
                    new Object[] { wsId });
            saveWSDL(wsdl, wsId, conn);
        } catch (Exception e) {
            throw new SRException("更新WSDL失败:" + wsId, e);
        } finally {
            JDBCUtil.close(conn);
        }
    }

    /**
     * Asks the named route's remote web service manager whether the service is deployed. It passes
     * 5000L to getRemote, while startService and stopService pass 30000L. Connection failures
     * (IOException) and remote errors (ESBException) both become SRException.
     */
    public boolean isRunning(String wsId, String routeName) throws SRException {
        IWSControlManager wsControlManager;
        try {
            wsControlManager = InterfaceManager
                    .getRemote(routeName, 5000L)
                    .getControlCenter()
                    .getWebserviceManager();
        } catch (IOException e) {
            throw new SRException("Fail to get Control Manager", e);
        }
        try {
            return wsControlManager.isWeServiceDeployed(wsId);
        } catch (ESBException e) {
            throw new SRException("Fail to get WS Info", e);
        }
    }

    /**
     * Deploys the service on the named route and returns the remote manager's boolean result. The
     * database status is not changed here.
     */
    public boolean startService(String wsId, String routeName)
            throws SRException {
        IWSControlManager wsControlManager;
        try {
            wsControlManager = InterfaceManager
                    .getRemote(routeName, 30000L)
                    .getControlCenter()
                    .getWebserviceManager();
        } catch (IOException e) {
            throw new SRException("Fail to get Control Manager", e);
        }
        try {
            return wsControlManager.deployWebService(wsId);
        } catch (ESBException e) {
            throw new SRException("Fail to get WS Info", e);
        }
    }

    /**
     * Stops the service on the named route and returns the remote manager's boolean result. The
     * stored STATUS is left unchanged.
     */
    public boolean stopService(String wsId, String routeName)
            throws SRException {
        IWSControlManager wsControlManager;
        try {
            wsControlManager = InterfaceManager
                    .getRemote(routeName, 30000L)
                    .getControlCenter()
                    .getWebserviceManager();
        } catch (IOException e) {
            throw new SRException("Fail to get Control Manager", e);
        }
        try {
            return wsControlManager.stopWebService(wsId);
        } catch (ESBException e) {
            throw new SRException("Fail to get WS Info", e);
        }
    }

    /**
     * Approves a service: sets STATUS to APPROVED, the opinion, the approval time and the
     * identification. It can also move the service to another organization. Rights are checked
     * against the organization the service is in now, not the target one. Category links are
     * deleted and then rewritten only when categories is non-null, so passing null leaves the
     * service without links. AddServiceEvent is raised at the end.
     */
    public void approveService(String wsId, String wsIdentification,
            String opinion, String orgId, List<String> categories)
            throws SRException {
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sourceOrg = "";
        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WEB_SERVICE WHERE WS_ID=?");
            ps.setString(1, wsId);
            rs = ps.executeQuery();
            if (rs.next())
                sourceOrg = rs.getString("ORG_ID");
        } catch (Exception e) {
            JDBCUtil.close(rs, ps, conn);
            throw new SRException("审批服务失败:" + wsId, e);
        }
        if (!PermissionUtil.hasAnySystemPermission(Permission.CHECK_WEB_SERVICE,
                Permission.ADMINISTRATOR)
                && !OrganizationManagerImpl.recursionCheckPermission(sourceOrg,
                        Permission.OWNER, Permission.CHECK_WEB_SERVICE)
                && !PermissionUtil.hasObjectPermissions(Permission.OWNER,
                        new Resource(wsId, ResourceType.WEB_SERVICE))) {
            JDBCUtil.close(rs, ps, conn);
            throw new SRException("用户没有权限审批服务");
        }

        // A null or empty target keeps the service in its current organization.
        if (StringUtil.isNullOrEmpty(orgId))
            orgId = sourceOrg;

        String sql = "UPDATE SR_WEB_SERVICE SET STATUS=?,ORG_ID=?,APPROVE_OPINION=?,APPROVE_DATE=?,WS_IDENTIFICATION=? WHERE WS_ID=?";
        try {
            // The lookup's statement and result set are closed before ps is reassigned, so the
            // earlier statement is not left open; the finally then closes the UPDATE statement and
            // the connection.
            JDBCUtil.close(rs, ps);
            ps = conn.prepareStatement(sql);
            ps.setString(1, ServiceStatus.APPROVED.name());
            ps.setString(2, orgId);
            ps.setString(3, opinion);
            ps.setTimestamp(4, new Timestamp(new Date().getTime()));
            ps.setString(5, wsIdentification);
            ps.setString(6, wsId);
            ps.execute();
            JDBCUtil.execute(conn,
                    "DELETE FROM SR_WS_TO_CATEGORY WHERE WS_ID=?",
                    new Object[] { wsId });

            if (categories != null) {
                ServiceDescription description = new ServiceDescription();
                description.setId(wsId);
                description.setCategories(categories);
                saveCategories(description, conn);
            }
            AddServiceEvent event = new AddServiceEvent();
            event.setServiceId(wsId);
            EventManager.addEvent(event);
        } catch (Exception e) {
            throw new SRException("审批服务失败:" + wsId, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * Returns true when any service row, in any status, already carries this identification.
     */
    public boolean hasIdentification(String wsIdentification)
            throws SRException {
        Connection conn = SRService.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT * FROM SR_WEB_SERVICE WHERE WS_IDENTIFICATION=?");
            ps.setString(1, wsIdentification);
            rs = ps.executeQuery();
            if (rs.next())
                return true;
            else
                return false;
        } catch (SQLException e) {
            throw new SRException("查询服务出错，服务标识：" + wsIdentification, e);
        } finally {
            JDBCUtil.close(rs, ps, conn);
        }
    }
    
    /**
     * Works out which operations the current user may perform on the service and stores them on
     * it. ADMINISTRATOR gets all seven at once. Otherwise grants are combined: OWNER of the
     * service gives every operation except approve, UPDATE_WEB_SERVICE adds update, change
     * organization and set categories, DELETE_WEB_SERVICE adds delete, CHECK_WEB_SERVICE adds
     * approve, and MONITOR_WEB_SERVICE adds monitor. Only ADMINISTRATOR or ownership gives
     * start/stop.
     */
    private void setServiceOperations(ServiceDescription service, ServiceStatus status) throws SRException {
    	Set<SROperations> operations = EnumSet.noneOf(SROperations.class);
    	if (PermissionUtil.hasSystemPermission(Permission.ADMINISTRATOR)) {
    		//管理员可以编辑、组织、服务状态、启动停止、类别，审批、修改、删除、监控 
    		operations.add(SROperations.WS_START_STOP);
			operations.add(SROperations.WS_CHANGE_ORGANIZATION);
			operations.add(SROperations.WS_SET_CATEGORIES);
			operations.add(SROperations.WS_APPROVE);
			operations.add(SROperations.WS_UPDATE);
			operations.add(SROperations.WS_DELETE);
			operations.add(SROperations.WS_MONITOR);
			// A null status, as passed by getServiceDescription, skips this removal.
			if (status != null && status == ServiceStatus.PROCESSING) {
    			//处理中的服务不能审批和删除
				operations.remove(SROperations.WS_APPROVE);
				operations.remove(SROperations.WS_DELETE);
    		}
			service.setServiceOperations(operations);
			return;
		}
		// The resource identifies this service for the object-level OWNER check.
		Resource r = new Resource();
		r.setId(service.getId());
		r.setType(ResourceType.WEB_SERVICE);
		if (PermissionUtil.hasObjectPermissions(Permission.OWNER, r)) {
			//拥有对象权限，可以编辑、组织、服务状态、启动停止、类别，修改、删除、监控
			operations.add(SROperations.WS_START_STOP);
			operations.add(SROperations.WS_CHANGE_ORGANIZATION);
			operations.add(SROperations.WS_SET_CATEGORIES);
			operations.add(SROperations.WS_UPDATE);
			operations.add(SROperations.WS_DELETE);
			operations.add(SROperations.WS_MONITOR);
		}
		// Each of the following rights counts whether held system-wide or on the service's
		// organization through recursionCheckPermission.
		if (PermissionUtil.hasSystemPermission(Permission.UPDATE_WEB_SERVICE)
				|| OrganizationManagerImpl.recursionCheckPermission(service.getOrgId(),
						Permission.UPDATE_WEB_SERVICE)) {
			//拥有权限 UPDATE_WEB_SERVICE
			operations.add(SROperations.WS_UPDATE);
			operations.add(SROperations.WS_CHANGE_ORGANIZATION);
			operations.add(SROperations.WS_SET_CATEGORIES);
		}
		if (PermissionUtil.hasSystemPermission(Permission.DELETE_WEB_SERVICE)
				|| OrganizationManagerImpl.recursionCheckPermission(service.getOrgId(),
						Permission.DELETE_WEB_SERVICE)) {
			//拥有权限 DELETE_WEB_SERVICE
			operations.add(SROperations.WS_DELETE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.CHECK_WEB_SERVICE)
				|| OrganizationManagerImpl.recursionCheckPermission(service.getOrgId(),
						Permission.CHECK_WEB_SERVICE)) {
			//拥有权限 CHECK_WEB_SERVICE
			operations.add(SROperations.WS_APPROVE);
		}
		if (PermissionUtil.hasSystemPermission(Permission.MONITOR_WEB_SERVICE)
				|| OrganizationManagerImpl.recursionCheckPermission(service.getOrgId(),
						Permission.MONITOR_WEB_SERVICE)) {
			//拥有权限 MONITOR_WEB_SERVICE
			operations.add(SROperations.WS_MONITOR);
		}
		// The removal runs after every grant, so no combination of permissions can restore approve
		// or delete for a PROCESSING service.
		if (status != null && status == ServiceStatus.PROCESSING) {
			//处理中的服务不能审批和删除
			operations.remove(SROperations.WS_APPROVE);
			operations.remove(SROperations.WS_DELETE);
		}
		service.setServiceOperations(operations);
    	return;
    }
    
    /**
     * Counts APPROVED services, with optional filters for a name substring, an exact route name
     * and a list of organization ids. Every value is bound through a placeholder by the String[]
     * overload of setStatement, in the same order the clauses are appended. It returns 0 when the
     * query yields no row.
     */
    public long countWebServices(String servicesName, String routeName, String[] orgIds,  java.sql.Timestamp startTime, java.sql.Timestamp endTime) throws SRException{
    	Connection conn = null ;
    	
    	
    	PreparedStatement ps = null;
    	ResultSet rs =null;
    	StringBuffer sql = new StringBuffer();
    	
    	try {
			String tem = "SELECT COUNT(*) COUNTS  FROM  " + SRWebServiceConstant.TABLE_NAME_SR_WEB_SERVICE ; 
					
					
			sql.append(tem).append(" WHERE STATUS='APPROVED'");
			if (!StringUtil.isNullOrEmpty(servicesName))
				sql.append(" AND NAME LIKE ?");
			if (!StringUtil.isNullOrEmpty(routeName))
    			sql.append(" AND ROUTE_NAME = ?");
			// For example, two ids build "in (?,?," in the loop; deleteCharAt drops the trailing
			// comma and ")" closes the list.
			if (orgIds != null && orgIds.length!=0) {
	    		sql.append(" AND ORG_ID in (");
	    		for (int i = 0; i < orgIds.length; i++) {
	    			sql.append("?,");
	    		}
	    		sql.deleteCharAt(sql.length()-1);
	    		sql.append(")");
	    	}
			
			conn = SRService.createConnection();
			ps = conn.prepareStatement(sql.toString());
			setStatement(ps,servicesName, routeName,orgIds);
			rs = ps.executeQuery();
			
			if (rs.next()) {
				return rs.getLong("COUNTS");
			}
			return 0;
		} catch (SQLException e) {
			throw new SRException("countWebServices error while executing sql:"
	                + sql.toString(), e);
		} finally {
			   JDBCUtil.close(rs, ps, conn);
		}
    }
    
    /**
     * Binds from index 1 and increments only when a clause was added, so each value lands on the
     * placeholder built under the same condition. For example, with no name, a route and one org
     * id, the route goes to index 1 and the id to index 2.
     */
    private void setStatement(PreparedStatement ps, String servicesName, String routeName,String[] orgIds)
            throws SQLException {
    	int i = 1;
    	if(!StringUtil.isNullOrEmpty(servicesName)){
    		ps.setString(i++, "%"+servicesName+"%");
    	}
    	if(!StringUtil.isNullOrEmpty(routeName)){
    		ps.setString(i++,routeName);
    	}
    	if(orgIds!=null && orgIds.length!=0){
    		for(String selectedOrgsId: orgIds){
    			ps.setString(i++,selectedOrgsId);
    		}
    	}
    }
    
    /**
     * Collects the same values, in the same order as the String[] setStatement, and lets
     * LoadTemplateSqlConfig bind them against the paged SQL for the current database type.
     */
    private void setPageStatement(PreparedStatement ps, String servicesName, String routeName,String[] orgIds)
            throws SQLException, SRException {
        DBType dbType = null;
        try {
            dbType = DataSourceUtil.getSysDBType();
        } catch (ESBException e) {
            throw new SRException(
                    "listWebServices error while get db connection.", e);
        }
        List<String> params = new ArrayList<String>();
        if (!StringUtil.isNullOrEmpty(servicesName))
        	params.add("%" + servicesName + "%");
        if (!StringUtil.isNullOrEmpty(routeName))
        	params.add(routeName);
        if (orgIds != null && orgIds.length != 0){
    		for(String selectedId : orgIds){
    			params.add(selectedId);
    		}
    	}
        LoadTemplateSqlConfig.setPageSqlStatement(dbType, ps, params.toArray());
    }
    
    
    /**
     * Has the same body as listWebServices, so a change to one must be made in the other to keep
     * them the same.
     */
    public PagingResult<SRWebServiceStatisticInfo> listWebServicess(String servicesName, String routeName,String[] orgIds,
			int currentpage, int pagesize,java.sql.Timestamp startTime, java.sql.Timestamp endTime) throws SRException{
    	
    	Connection conn = null ;
		PreparedStatement ps = null;
		ResultSet rs =null;
		StringBuffer sql = new StringBuffer();
		try{
			
			 conn = SRService.createConnection();
			   boolean hasSysPermission = false;
			   List<String> permissionOrgIds = new ArrayList<String>();
			   
		
			   // Callers without MONITOR_WEB_SERVICE or ADMINISTRATOR system-wide are limited to
			   // the organizations where they hold OWNER and MONITOR_WEB_SERVICE.
			   if (PermissionUtil.hasAnySystemPermission(Permission.MONITOR_WEB_SERVICE, Permission.ADMINISTRATOR))
		            hasSysPermission = true;
		       else
		           permissionOrgIds = listOrgIds(conn, Permission.OWNER,
		                    Permission.MONITOR_WEB_SERVICE);
			
			
			
			String tem = "SELECT NAME,WS_ID,ORG_ID,ROUTE_NAME,APPROVE_DATE,WS_IDENTIFICATION FROM " + SRWebServiceConstant.TABLE_NAME_SR_WEB_SERVICE ; 
			 
			
			sql.append(tem).append(" WHERE STATUS='APPROVED'");
			
			
			if (!StringUtil.isNullOrEmpty(servicesName))
				sql.append(" AND NAME LIKE ?");
			if (!StringUtil.isNullOrEmpty(routeName))
				sql.append(" AND ROUTE_NAME = ?");
			if (orgIds != null && orgIds.length!=0) {
				sql.append(" AND ORG_ID in (");
				for (int i = 0; i < orgIds.length; i++) {
					sql.append("?,");
				}
				sql.deleteCharAt(sql.length()-1);
				sql.append(")");
			}
			
		
			
			ps = conn.prepareStatement(parsePageSQLString(sql.toString(), currentpage, pagesize, SortOrder.DESC, "APPROVE_DATE" ));
		
			
			setPageStatement(ps,servicesName, routeName,orgIds);
			
			rs = ps.executeQuery();
			LinkedHashMap<String,List<String>> services = new LinkedHashMap<String,List<String>>();
			Map<String, WebServiceStatisticInfo> webServiceStatisticInfos = new HashMap<String, WebServiceStatisticInfo>();
			while(rs.next()){
				String routeNameString = rs.getString("ROUTE_NAME");
				String serviceId =  rs.getString("WS_ID");
				String organizationId = rs.getString("ORG_ID");
				// The organization filter is applied to rows after the database has paged them, so
				// a page can hold fewer entries than pagesize.
				if(!hasSysPermission &&  !permissionOrgIds.contains(organizationId)){
					continue;
				}
				// Service ids are grouped by the exact ROUTE_NAME text, and LinkedHashMap keeps
				// the routes in the order first seen in the APPROVE_DATE ordering.
				if(services.containsKey(routeNameString)){
   					services.get(routeNameString).add(serviceId);
				}else{
					List<String> list = new ArrayList<String>();
					list.add(serviceId);
   					services.put(routeNameString, list);
   				}
				
				
				WebServiceStatisticInfo info = new WebServiceStatisticInfo();
				info.setServiceId(rs.getString("WS_ID"));
				info.setServiceName(rs.getString("NAME"));
				info.setWsIndentification(rs.getString("WS_IDENTIFICATION"));
				webServiceStatisticInfos.put(serviceId, info);
				
			}
			
			
			PagingResult<SRWebServiceStatisticInfo> result = new PagingResult<SRWebServiceStatisticInfo>();
			for(Map.Entry<String, List<String>> entry : services.entrySet()){
				SRCommonManager common = new SRCommonManagerImpl();
		  		List<WebServiceStatisticInfo> infos =null;
		  	
				if(common.isConnectorExist(entry.getKey())){ // 路由可访问时，从路由获取正在运行的服务统计情况
			  		 IWSControlManager wsControlManager =InterfaceManager.getRemote(entry.getKey(), 30000L).getControlCenter().getWebserviceManager();
			  		 try {			 
			  		 	infos=wsControlManager.listWebServiceStasticInfos(servicesName,
								currentpage, pagesize, entry.getKey(),entry.getValue(), startTime, endTime);
			  		 } catch (Exception e) {
				  		 // 获取正在运行的服务统计信息发生异常，改用数据库中查到的服务信息
				  		infos = storedInfos(entry.getValue(), webServiceStatisticInfos);
			  		 }
				}else{
					// 路由不可访问时，使用数据库中查到的服务信息
					infos = storedInfos(entry.getValue(), webServiceStatisticInfos);
				}
				
				
		  
		   		// The remote or stored entries become SRWebServiceStatisticInfo tagged with the
		   		// route. Name and identification are then taken from the database row with the
		   		// same id, replacing whatever the route returned.
		   		for(WebServiceStatisticInfo info : infos){
		   			SRWebServiceStatisticInfo srInfo = new SRWebServiceStatisticInfo();
		   			srInfo.setServiceId(info.getServiceId());
		   			srInfo.setWsIndentification(info.getWsIndentification());
		   			srInfo.setAllTimes(info.getAllTimes());
		   			srInfo.setAvgResponseTime(info.getAvgResponseTime());
		   			srInfo.setFailTimes(info.getFailTimes());
		   			srInfo.setMaxResponseTime(info.getMaxResponseTime());
		   			srInfo.setMinResponseTime(info.getMinResponseTime());
		   			srInfo.setRoutName(entry.getKey());
		   			srInfo.setServiceName(info.getServiceName());
		   			srInfo.setSuccessTimes(info.getSuccessTimes());
		   			srInfo.setTotalRequestDataSize(info.getTotalRequestDataSize());
		   			srInfo.setTotalResponseDataSize(info.getTotalResponseDataSize());
		   			if(srInfo.getAllTimes()>0){
		   				srInfo.setSuccessRate((float)((double)srInfo.getSuccessTimes()/srInfo.getAllTimes())*100.0F);
		   			}
		   			WebServiceStatisticInfo webServiceInfo = webServiceStatisticInfos.get(info.getServiceId());
		   			srInfo.setServiceName(webServiceInfo.getServiceName());
		   			srInfo.setWsIndentification(webServiceInfo.getWsIndentification());
		   			result.getResult().add(srInfo);
		   		}
		   		
		   		// Adds every id of the route that the returned list did not cover. An entry covers
		   		// an id when its service id ends with that id. In the fallback case infos already
		   		// holds every id, so nothing is added.
		   		for(String id : entry.getValue()){
		   			boolean hasData = false;
			   		for(WebServiceStatisticInfo info : infos){
			   			if(info.getServiceId().endsWith(id)){
			   				hasData = true;
			   				break;
			   			}
			   		}
			   		if(!hasData){
			   			
			   			WebServiceStatisticInfo info = webServiceStatisticInfos.get(id);
			   			SRWebServiceStatisticInfo srInfo = new SRWebServiceStatisticInfo();
			   			srInfo.setServiceId(info.getServiceId());
			   			srInfo.setWsIndentification(info.getWsIndentification());
			   			srInfo.setAllTimes(info.getAllTimes());
			   			srInfo.setAvgResponseTime(info.getAvgResponseTime());
			   			srInfo.setFailTimes(info.getFailTimes());
			   			srInfo.setMaxResponseTime(info.getMaxResponseTime());
			   			srInfo.setMinResponseTime(info.getMinResponseTime());
			   			srInfo.setRoutName(entry.getKey());
			   			srInfo.setServiceName(info.getServiceName());
			   			srInfo.setSuccessTimes(info.getSuccessTimes());
			   			srInfo.setTotalRequestDataSize(info.getTotalRequestDataSize());
			   			srInfo.setTotalResponseDataSize(info.getTotalResponseDataSize());
			   			if(srInfo.getAllTimes()>0){
			   				srInfo.setSuccessRate((float)((double)srInfo.getSuccessTimes()/srInfo.getAllTimes())*100.0F);
			   			}
			   			WebServiceStatisticInfo webServiceInfo = webServiceStatisticInfos.get(info.getServiceId());
			   			srInfo.setServiceName(webServiceInfo.getServiceName());
			   			srInfo.setWsIndentification(webServiceInfo.getWsIndentification());
			   			result.getResult().add(srInfo);
			   		}
		   		}
			}
			
			// The total comes from countWebServices with the same name, route and organization
			// filters as the page query.
			result.setTotalCount(countWebServices(servicesName, routeName, orgIds, startTime, endTime));
			
			return result;
		} catch (SQLException e) {
			throw new SRException("listWebServices error while executing sql:"
	                + sql.toString(), e);
		}catch(Exception e){
			throw new SRException(e);			
		} finally {
			   JDBCUtil.close(rs, ps, conn);
		}
    	
    }
    
    /**
     * Builds one page of statistics for approved services, filtered by name, route and
     * organization and ordered by APPROVE_DATE newest first. The ids that pass the caller's
     * organization rights are grouped by route. Each reachable route is asked for their figures,
     * and an unreachable or failing route falls back to the database rows with only name and
     * identification filled in.
     */
    public PagingResult<SRWebServiceStatisticInfo> listWebServices(String servicesName, String routeName,String[] orgIds,
			int currentpage, int pagesize,java.sql.Timestamp startTime, java.sql.Timestamp endTime) throws SRException{
    	
    	Connection conn = null ;
		PreparedStatement ps = null;
		ResultSet rs =null;
		StringBuffer sql = new StringBuffer();
		try{
			
			 conn = SRService.createConnection();
			   boolean hasSysPermission = false;
			   List<String> permissionOrgIds = new ArrayList<String>();
			   
		
			   // Without MONITOR_WEB_SERVICE or ADMINISTRATOR system-wide, only organizations
			   // where the caller holds OWNER and MONITOR_WEB_SERVICE pass, checked once per
			   // organization by listOrgIds.
			   if (PermissionUtil.hasAnySystemPermission(Permission.MONITOR_WEB_SERVICE, Permission.ADMINISTRATOR))
		            hasSysPermission = true;
		       else
		           permissionOrgIds = listOrgIds(conn, Permission.OWNER,
		                    Permission.MONITOR_WEB_SERVICE);
			
			
			
			String tem = "SELECT NAME,WS_ID,ORG_ID,ROUTE_NAME,APPROVE_DATE,WS_IDENTIFICATION FROM " + SRWebServiceConstant.TABLE_NAME_SR_WEB_SERVICE ; 
			 
			
			sql.append(tem).append(" WHERE STATUS='APPROVED'");
			
			
			if (!StringUtil.isNullOrEmpty(servicesName))
				sql.append(" AND NAME LIKE ?");
			if (!StringUtil.isNullOrEmpty(routeName))
				sql.append(" AND ROUTE_NAME = ?");
			if (orgIds != null && orgIds.length!=0) {
				sql.append(" AND ORG_ID in (");
				for (int i = 0; i < orgIds.length; i++) {
					sql.append("?,");
				}
				sql.deleteCharAt(sql.length()-1);
				sql.append(")");
			}
			
		
			
			// Paging and the APPROVE_DATE ordering are applied in SQL, before the organization
			// rights filter below.
			ps = conn.prepareStatement(parsePageSQLString(sql.toString(), currentpage, pagesize, SortOrder.DESC, "APPROVE_DATE" ));
		
			
			setPageStatement(ps,servicesName, routeName,orgIds);
			
			rs = ps.executeQuery();
			LinkedHashMap<String,List<String>> services = new LinkedHashMap<String,List<String>>();
			Map<String, WebServiceStatisticInfo> webServiceStatisticInfos = new HashMap<String, WebServiceStatisticInfo>();
			while(rs.next()){
				String routeNameString = rs.getString("ROUTE_NAME");
				String serviceId =  rs.getString("WS_ID");
				String organizationId = rs.getString("ORG_ID");
				// When hasSysPermission is true the empty permissionOrgIds list is never
				// consulted, because the && stops first.
				if(!hasSysPermission &&  !permissionOrgIds.contains(organizationId)){
					continue;
				}
				if(services.containsKey(routeNameString)){
   					services.get(routeNameString).add(serviceId);
				}else{
					List<String> list = new ArrayList<String>();
					list.add(serviceId);
   					services.put(routeNameString, list);
   				}
				
				
				// These database rows serve two purposes: they replace names and identifications
				// on remote entries, and they are the fallback entries when a route gives no
				// figures.
				WebServiceStatisticInfo info = new WebServiceStatisticInfo();
				info.setServiceId(rs.getString("WS_ID"));
				info.setServiceName(rs.getString("NAME"));
				info.setWsIndentification(rs.getString("WS_IDENTIFICATION"));
				webServiceStatisticInfos.put(serviceId, info);
				
			}
			
			
			PagingResult<SRWebServiceStatisticInfo> result = new PagingResult<SRWebServiceStatisticInfo>();
			for(Map.Entry<String, List<String>> entry : services.entrySet()){
				// A new SRCommonManagerImpl is created for each route to test whether that route's
				// connector exists.
				SRCommonManager common = new SRCommonManagerImpl();
		  		List<WebServiceStatisticInfo> infos =null;
		  	
				if(common.isConnectorExist(entry.getKey())){ // 路由可访问时，从路由获取正在运行的服务统计情况
			  		 IWSControlManager wsControlManager =InterfaceManager.getRemote(entry.getKey(), 30000L).getControlCenter().getWebserviceManager();
			  		 try {			 
			  		 	// The route receives the same name filter and paging values as this query,
			  		 	// along with only this route's service ids and the requested time range.
			  		 	infos=wsControlManager.listWebServiceStasticInfos(servicesName,
								currentpage, pagesize, entry.getKey(),entry.getValue(), startTime, endTime);
			  		 } catch (Exception e) {
				  		 // 获取正在运行的服务统计信息发生异常，改用数据库中查到的服务信息
				  		infos = storedInfos(entry.getValue(), webServiceStatisticInfos);
			  		 }
				}else{
					// 路由不可访问时，使用数据库中查到的服务信息
					infos = storedInfos(entry.getValue(), webServiceStatisticInfos);
				}
				
				
		  
		   		for(WebServiceStatisticInfo info : infos){
		   			SRWebServiceStatisticInfo srInfo = new SRWebServiceStatisticInfo();
		   			srInfo.setServiceId(info.getServiceId());
		   			srInfo.setWsIndentification(info.getWsIndentification());
		   			srInfo.setAllTimes(info.getAllTimes());
		   			srInfo.setAvgResponseTime(info.getAvgResponseTime());
		   			srInfo.setFailTimes(info.getFailTimes());
		   			srInfo.setMaxResponseTime(info.getMaxResponseTime());
		   			srInfo.setMinResponseTime(info.getMinResponseTime());
		   			srInfo.setRoutName(entry.getKey());
		   			srInfo.setServiceName(info.getServiceName());
		   			srInfo.setSuccessTimes(info.getSuccessTimes());
		   			srInfo.setTotalRequestDataSize(info.getTotalRequestDataSize());
		   			srInfo.setTotalResponseDataSize(info.getTotalResponseDataSize());
		   			// Success rate is a percentage; 45 successes out of 60 calls gives 0.75 × 100
		   			// = 75.0. It is skipped when there were no calls, which avoids dividing by
		   			// zero and leaves the rate at its default.
		   			if(srInfo.getAllTimes()>0){
		   				srInfo.setSuccessRate((float)((double)srInfo.getSuccessTimes()/srInfo.getAllTimes())*100.0F);
		   			}
		   			// This lookup uses the id returned by the route, so a returned id that is not
		   			// a key from this page finds no row.
		   			WebServiceStatisticInfo webServiceInfo = webServiceStatisticInfos.get(info.getServiceId());
		   			srInfo.setServiceName(webServiceInfo.getServiceName());
		   			srInfo.setWsIndentification(webServiceInfo.getWsIndentification());
		   			result.getResult().add(srInfo);
		   		}
		   		
		   		for(String id : entry.getValue()){
		   			boolean hasData = false;
			   		for(WebServiceStatisticInfo info : infos){
			   			if(info.getServiceId().endsWith(id)){
			   				hasData = true;
			   				break;
			   			}
			   		}
			   		if(!hasData){
			   			
			   			WebServiceStatisticInfo info = webServiceStatisticInfos.get(id);
			   			SRWebServiceStatisticInfo srInfo = new SRWebServiceStatisticInfo();
			   			srInfo.setServiceId(info.getServiceId());
			   			srInfo.setWsIndentification(info.getWsIndentification());
			   			srInfo.setAllTimes(info.getAllTimes());
			   			srInfo.setAvgResponseTime(info.getAvgResponseTime());
			   			srInfo.setFailTimes(info.getFailTimes());
			   			srInfo.setMaxResponseTime(info.getMaxResponseTime());
			   			srInfo.setMinResponseTime(info.getMinResponseTime());
			   			srInfo.setRoutName(entry.getKey());
			   			srInfo.setServiceName(info.getServiceName());
			   			srInfo.setSuccessTimes(info.getSuccessTimes());
			   			srInfo.setTotalRequestDataSize(info.getTotalRequestDataSize());
			   			srInfo.setTotalResponseDataSize(info.getTotalResponseDataSize());
			   			if(srInfo.getAllTimes()>0){
			   				srInfo.setSuccessRate((float)((double)srInfo.getSuccessTimes()/srInfo.getAllTimes())*100.0F);
			   			}
			   			// info here came from the map under id, so this lookup finds the same row
			   			// again.
			   			WebServiceStatisticInfo webServiceInfo = webServiceStatisticInfos.get(info.getServiceId());
			   			srInfo.setServiceName(webServiceInfo.getServiceName());
			   			srInfo.setWsIndentification(webServiceInfo.getWsIndentification());
			   			result.getResult().add(srInfo);
			   		}
		   		}
			}
			
			result.setTotalCount(countWebServices(servicesName, routeName, orgIds, startTime, endTime));
			
			return result;
		} catch (SQLException e) {
			throw new SRException("listWebServices error while executing sql:"
	                + sql.toString(), e);
		}catch(Exception e){
			throw new SRException(e);			
		} finally {
			   JDBCUtil.close(rs, ps, conn);
		}
    	
    }
    
    
    /**
     * Reads one page of invocation log entries straight from the named route's web service
     * manager; nothing is read from the database. Failures become SRException with the cause's
     * text added to the message, not chained as the cause.
     */
    public PagingResult<WSInvokeLogInfo> listWebServiceInvokeLog( String[] serviceTypes,String serviceId,  WSSecurityConstant.InvokeState state,String routerName,
			long currentpage, long pagesize, java.sql.Timestamp startTime, java.sql.Timestamp endTime)
			throws SRException {
    	
    	PagingResult<WSInvokeLogInfo> result = null;
    	try {
			IWSControlManager wsControlManager =InterfaceManager.getRemote(routerName, 30000L).getControlCenter().getWebserviceManager();
			result =wsControlManager.listWebServiceInvokeLog(serviceTypes, serviceId,state, routerName, currentpage, pagesize, startTime, endTime);
		} catch (IOException e) {
			throw new SRException("get remote WS control manager fail." + e);
		} catch (ESBException e) {
			throw new SRException("get web service invoke log from control manager fail." + e);
		}
		return result;
    	
    }
    
    /**
     * Fetches chart points for one service from the named route over a time range, then stamps
     * each point with the route name and the requested time type. An unreachable route raises
     * SRException, which the inner catch wraps in another SRException. The outer catch rethrows
     * everything unchanged.
     */
    public List<WebServiceStatisticChart> listChartInfos(String serviceId, String routeName, Date startTime, Date endTime, WSStatisticTimeType timeType) throws SRException {
    	List<WebServiceStatisticChart> result = new ArrayList<WebServiceStatisticChart>();
    	try {
    		try{
	    		SRCommonManager common = new SRCommonManagerImpl();
	    		if(!common.isConnectorExist(routeName)){
	    			throw new SRException("路由不可达，路由名："+routeName);
	    		}
	    		IWSControlManager wsControlManager =InterfaceManager.getRemote(routeName, 30000L).getControlCenter().getWebserviceManager();
	    		// The Date bounds are converted to Timestamps with the same millisecond value; a
	    		// null bound raises an exception that the inner catch wraps.
	    		result = wsControlManager.listStatisticChartInfos(serviceId, routeName, new Timestamp(startTime.getTime()), new Timestamp(endTime.getTime()), timeType);
	    		for(WebServiceStatisticChart s : result){
	    			s.setRouteName(routeName);
	    			s.setTimeType(timeType);
	    		}
	    		return result;
    		}catch(Exception e){
    			throw new SRException(e);
    		}
    	} catch (Throwable e) {
    		throw e;
    	}
    }




}
